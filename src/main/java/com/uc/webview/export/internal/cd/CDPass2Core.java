/*
 * Acts as a callback that, when fired, takes the UC_MIDDLEWARE_CD consumer from CDManager and
 * picks its objects whose "res_type" is "core_cd". For each of those, it turns the nested "data"
 * object into CoreCDItem entries and hands each one to CDJsInjector.sCore.setCoreCD.
 * onReceiveValue selects the objects, pass2Core sets the items, and convert2CoreCDItem unpacks the
 * JSON. Nothing happens while sCore is null, and failures in parsing and setting are logged rather
 * than thrown.
 */
package com.uc.webview.export.internal.cd;

import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;

import com.uc.webview.export.internal.CDJsInjector;
import com.uc.webview.export.internal.utility.Logger;
import com.uc.webview.export.internal.utility.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CDPass2Core implements ValueCallback {
   public CDPass2Core() {
      Logger.log("CDPass2Core", "-construction.");
   }

   @Override
   public final void onReceiveValue(Object value) {
      // The cast accepts null, which is what CDManager.notifyCallbacks passes.
      Logger.log("CDPass2Core", "-onReceiveValue bundle: " + (Bundle)value);
      if (CDJsInjector.sCore != null) {
         CDConsumerAdapter consumer = CDManager.getInstance().getConsumer(CDManager.CDOrigin.UC_MIDDLEWARE_CD);
         if (consumer != null) {
            try {
               // Each matching object is handled separately, and pass2Core catches its own errors,
               // so one bad object does not stop the rest.
               ArrayList resObjects = consumer.getObjectsByKeyValue("res_type", "core_cd");
               if (resObjects != null && !resObjects.isEmpty()) {
                  Iterator iterator = resObjects.iterator();

                  while(iterator.hasNext()) {
                     Object resObject = iterator.next();
                     this.pass2Core(consumer, resObject);
                  }
               }
            } catch (Throwable t) {
               Logger.log("CDPass2Core", "-onReceiveValue cd exception :" + t);
            }

         } else {
            Logger.log("CDPass2Core", "-onReceiveValue consumer == null");
         }
      }
   }

   /**
    * A null or empty item list sets nothing. An exception from setCoreCD skips the remaining items
    * of this object only.
    */
   private void pass2Core(CDConsumerAdapter consumer, Object jsonObject) {
      try {
         ArrayList<CoreCDItem> items = this.convert2CoreCDItem(consumer, jsonObject);
         if (items != null && !items.isEmpty()) {
            Iterator<CoreCDItem> iterator = items.iterator();

            while(iterator.hasNext()) {
               CoreCDItem item = iterator.next();
               CDJsInjector.sCore.setCoreCD(item.mInfoType, item.mOperateType, item.mKey, item.getValue());
            }

         }
      } catch (Throwable t) {
         Logger.log("CDPass2Core", "-pass2Core cd exception :" + Log.getStackTraceString(t));
      }
   }

   /**
    * Returns null when there is no "data" object or on any exception. This includes "data" not
    * being a JSONObject (ClassCastException), so one such error drops every item of that object.
    * NumberFormatException is caught per field instead.
    */
   private ArrayList<CoreCDItem> convert2CoreCDItem(final CDConsumerAdapter consumer, Object jsonObject) {
      try {
         ArrayList<CoreCDItem> items = new ArrayList<>();
         JSONObject data = (JSONObject)consumer.getObjectIn(jsonObject, "data");
         if (data == null) {
            return null;
         }

         Iterator<String> itemKeys = data.keys();

         String itemKey;
         CoreCDItem item;
         // The for-update adds the item after each pass, so every key under "data" yields one
         // item. A key whose value is not a JSONObject still adds an item with defaults: for
         // example, {"a":{...},"b":"x"} gives two items, the second with mInfoType 0 and mKey
         // null.
         for(item = null; itemKeys.hasNext(); items.add(item)) {
            itemKey = itemKeys.next();
            Object itemObject = data.get(itemKey);
            item = new CoreCDItem();
            if (itemObject instanceof JSONObject) {
               JSONObject fields = (JSONObject)itemObject;
               Iterator<String> fieldKeys = fields.keys();

               while(fieldKeys.hasNext()) {
                  String fieldKey = fieldKeys.next();
                  Object fieldValue = fields.get(fieldKey);
                  // String fields are matched by exact name, and unrecognised string keys are
                  // ignored.
                  if (fieldValue instanceof String) {
                     String text = (String)fieldValue;
                     if ("info_type".equals(fieldKey)) {
                        try {
                           // Non-numeric text leaves the field at 0 and is only logged.
                           item.mInfoType = Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                           Logger.log("CDPass2Core", "CoreCDItem-setParam cd exception NumberFormatException: " + e);
                        }
                     } else if ("operat_type".equals(fieldKey)) {
                        try {
                           item.mOperateType = Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                           Logger.log("CDPass2Core", "CoreCDItem-setParam cd exception NumberFormatException: " + e);
                        }
                     } else if ("key".equals(fieldKey)) {
                        item.mKey = text;
                     } else if ("value_type".equals(fieldKey)) {
                        item.mValueType = text;
                     } else if ("value".equals(fieldKey)) {
                        item.mValue = text;
                     }
                  } else {
                     // Any non-string field value, whatever its key, becomes mValue. This is how a
                     // JSONArray reaches a "string_array" item; a numeric info_type such as 5
                     // would also land here instead of in mInfoType.
                     item.mValue = fieldValue;
                  }
               }
            }
         }

         return items;
      } catch (ClassCastException e) {
         Logger.log("CDPass2Core", "-convert2CoreCDItem cd exception java.lang.ClassCastException " + Log.getStackTraceString(e));
      } catch (JSONException e) {
         Logger.log("CDPass2Core", "-convert2CoreCDItem cd exception org.json.JSONException " + Log.getStackTraceString(e));
      } catch (Throwable t) {
         Logger.log("CDPass2Core", "-convert2CoreCDItem cd exception java.lang.Throwable " + Log.getStackTraceString(t));
      }

      Logger.log("CDPass2Core", "-convert2CoreCDItem failure!!");
      return null;
   }

   /**
    * An inner, non-static class whose public fields are filled directly by convert2CoreCDItem.
    */
   final class CoreCDItem {
      public int mOperateType;
      public String mKey;
      public String mValueType;
      public Object mValue;
      public int mInfoType;
      private final String mInfoTypeKey;
      private final String mOperateTypeKey;
      private final String mKeyKey;
      private final String mValueKey;
      private final String mValueTypeKey;
      private final String mStringType;
      private final String mStringArrayType;

      public final Object getValue() {
         // Returns null when mValue is null, mValueType is empty, or the type is neither "string"
         // nor "string_array". For "string", mValue is returned as it stands, which may not be a
         // String if it came from the non-string branch.
         if (this.mValue != null && !StringUtils.isEmpty(this.mValueType)) {
            if (!"string".equals(this.mValueType)) {
               if ("string_array".equals(this.mValueType)) {
                  try {
                     ArrayList values = new ArrayList();
                     // If mValue is a String, this cast throws ClassCastException, which is not
                     // caught here but is caught by pass2Core. For example, ["a","b"] becomes a
                     // list holding a and b.
                     JSONArray array = (JSONArray)this.mValue;
                     int index = 0;

                     while(index < array.length()) {
                        values.add(array.getString(index));
                        ++index;
                     }

                     return values;
                  } catch (JSONException e) {
                     Logger.log("CDPass2Core", "-getValue cd exception  org.json.JSONException " + Log.getStackTraceString(e));
                  }
               }
            } else {
               return this.mValue;
            }
         }

         return null;
      }

      @Override
      public final String toString() {
         return "mInfoType: " + this.mInfoType + " mOperateType: " + this.mOperateType + " mKey: " + this.mKey + " mValueType: " + this.mValueType + " mValue: " + this.mValue;
      }

      CoreCDItem() {
         this.mInfoTypeKey = "info_type";
         this.mOperateTypeKey = "operat_type";
         this.mKeyKey = "key";
         this.mValueKey = "value";
         this.mValueTypeKey = "value_type";
         this.mStringType = "string";
         this.mStringArrayType = "string_array";
      }
   }
}
