/*
 * Mirrors selected CD values into the private preferences file "WEBVIEW_SDK_SHARED_PREFERENCES",
 * for the keys and types listed in CDPreferenceKeys.KEY_TYPES. initialize must run first: while
 * sContext is null, reads return false or null and writes do nothing. PreferencesCallback copies
 * each listed key that CDManager has and removes each one it lacks. removePreference prunes stale
 * keys, or clears the whole file when CD is not enabled.
 */
package com.uc.webview.export.internal.cd;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.uc.webview.export.internal.utility.Logger;
import com.uc.webview.export.internal.utility.StringUtils;

import java.util.Iterator;
import java.util.Map.Entry;

public final class CDPreferences {
   /**
    * Holds the application context, so this static field keeps no shorter-lived context alive.
    */
   private static Context sContext = null;

   public static void initialize(Context context) {
      Logger.log("CDPreferences", "initialize context: " + context);
      // A null context throws NullPointerException here.
      sContext = context.getApplicationContext();
   }

   public static boolean contains(String key) {
      Logger.log("CDPreferences", "contains key: " + key);
      if (sContext != null && sContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).contains(key)) {
         Logger.log("CDPreferences", "contains return true");
         return true;
      } else {
         return false;
      }
   }

   public static void remove(String key) {
      Logger.log("CDPreferences", "remove key: " + key);
      if (sContext != null) {
         SharedPreferences preferences = sContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
         // An absent key causes no edit. apply updates memory at once and writes to disk
         // asynchronously.
         if (preferences.contains(key)) {
            Editor editor = preferences.edit();
            editor.remove(key);
            editor.apply();
            Logger.log("CDPreferences", "remove done");
         }
      }

   }

   public static boolean getBoolean(String key) {
      Logger.log("CDPreferences", "getBoolean key: " + key);
      boolean result = false;
      if (sContext != null) {
         SharedPreferences preferences = sContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
         // An absent key and a stored false both return false.
         if (preferences.contains(key)) {
            Logger.log("CDPreferences", "getBoolean value: " + preferences.getBoolean(key, false));
            result = preferences.getBoolean(key, false);
         }
      }

      return result;
   }

   public static String getString(String key) {
      Logger.log("CDPreferences", "getString key: " + key);
      String result = null;
      if (sContext != null) {
         SharedPreferences preferences = sContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE);
         // Absent keys return null; the "" default is never used because presence is checked
         // first.
         if (preferences.contains(key)) {
            Logger.log("CDPreferences", "getString value: " + preferences.getString(key, ""));
            result = preferences.getString(key, "");
         }
      }

      return result;
   }

   private static void putBoolean(String key, boolean value) {
      Logger.log("CDPreferences", "putBoolean key: " + key + " value: " + value);
      if (sContext != null) {
         Editor editor = sContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit();
         editor.putBoolean(key, value);
         editor.apply();
         Logger.log("CDPreferences", "putBoolean done");
      }

   }

   public static void putString(String key, String value) {
      Logger.log("CDPreferences", "putString key: " + key + " value: " + value);
      if (sContext != null) {
         Editor editor = sContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit();
         editor.putString(key, value);
         editor.apply();
         Logger.log("CDPreferences", "putString done");
      }

   }

   /**
    * Only keys listed in KEY_TYPES are written. For BOOLEAN keys, a Boolean or the exact strings
    * "true" and "false" are accepted, while "TRUE" or "1" is ignored. For STRING keys the value
    * argument is ignored: the value is re-read from CDManager and stored only if it is non-empty.
    */
   public static void putValue(String key, Object value) {
      Logger.log("CDPreferences", "putValue key: " + key + " value: " + value);
      if (CDPreferenceKeys.KEY_TYPES.containsKey(key)) {
         Logger.log("CDPreferences", "putValue key value type: " + String.valueOf(CDPreferenceKeys.KEY_TYPES.get(key)));
         if (CDPreferenceKeys.ValueType.BOOLEAN == CDPreferenceKeys.KEY_TYPES.get(key)) {
            if (value instanceof Boolean) {
               putBoolean(key, (Boolean)value);
            } else if (value instanceof String) {
               if ("true".equals(value)) {
                  putBoolean(key, true);
               } else if ("false".equals(value)) {
                  putBoolean(key, false);
               }
            }
         } else if (CDPreferenceKeys.ValueType.STRING == (CDPreferenceKeys.ValueType)CDPreferenceKeys.KEY_TYPES.get(key)) {
            String stored = CDManager.getInstance().getValue(key);
            Logger.log("CDPreferences", "putValue string value: " + stored);
            if (!StringUtils.isEmpty(stored)) {
               putString(key, stored);
            }
         }
      }

   }

   /**
    * When CD is enabled, the first pass fires the callbacks and the second pass removes keys. For
    * example, a key that is stored, missing from CDManager and has a registered callback gets its
    * callback called and is then removed.
    */
   public static void removePreference() {
      Logger.log("CDPreferences", "removePreference");

      try {
         if (!CDManager.isCDEnabled()) {
            Logger.log("CDPreferences", "clear");
            if (sContext != null) {
               sContext.getSharedPreferences("WEBVIEW_SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit().clear().apply();
            }

            return;
         }

         Iterator iterator = CDPreferenceKeys.KEY_TYPES.entrySet().iterator();

         while(true) {
            Entry entry;
            do {
               if (!iterator.hasNext()) {
                  iterator = CDPreferenceKeys.KEY_TYPES.entrySet().iterator();

                  while(iterator.hasNext()) {
                     entry = (Entry)iterator.next();
                     if (!CDManager.getInstance().hasValue((String)entry.getKey())) {
                        remove((String)entry.getKey());
                     }
                  }

                  return;
               }

               entry = (Entry)iterator.next();
            } while(!contains((String)entry.getKey()) || CDManager.getInstance().hasValue((String)entry.getKey()) || CDManager.getInstance().getCallback((String)entry.getKey()) == null);

            // The callback is called with null before the second pass removes the key, so it can
            // still read the old stored value.
            CDManager.getInstance().getCallback((String)entry.getKey()).onReceiveValue(null);
         }
      } catch (Throwable t) {
         Logger.log("CDPreferences", "removePreference cd exception : " + t);
      }
   }

   /**
    * Does nothing unless CD is enabled. For each listed key, it writes CDManager's value through
    * putValue when present and removes the stored key otherwise. A Throwable stops the pass part
    * way through and is logged.
    */
   public static final class PreferencesCallback implements ValueCallback {
      @Override
      public final void onReceiveValue(Object value) {
         Logger.log("CDPreferences", "onReceiveValue bundle: " + (Bundle)value);
         if (CDManager.isCDEnabled()) {
            try {
               Iterator iterator = CDPreferenceKeys.KEY_TYPES.entrySet().iterator();

               while(iterator.hasNext()) {
                  Entry entry = (Entry)iterator.next();
                  if (CDManager.getInstance().hasValue((String)entry.getKey())) {
                     CDPreferences.putValue((String)entry.getKey(), (Object)CDManager.getInstance().getValue((String)entry.getKey()));
                  } else {
                     CDPreferences.remove((String)entry.getKey());
                  }
               }
            } catch (Throwable t) {
               Logger.log("CDPreferences", "onReceiveValue cd exception : " + t);
            }

         }
      }
   }
}
