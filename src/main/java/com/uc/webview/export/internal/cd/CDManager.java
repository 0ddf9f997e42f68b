/*
 * Collects CD from two origins, each parsed through CDControllerAdapter and wrapped in a
 * CDConsumerAdapter, and answers value lookups across all of them. addParamCD, addMiddlewareCD and
 * addCDOriginFromFile each produce a consumer and pass it to addCDOrigin. addCDOrigin persists,
 * recovers and encrypts the consumer's data, stores it in mConsumers under its origin, and then
 * calls every registered callback with null. getValue, hasValue and valueEquals search every
 * stored consumer. Three static locks guard the consumers, the initialized flag and the callbacks
 * separately, and each step bumps a StatReporter counter.
 */
package com.uc.webview.export.internal.cd;

import android.os.Bundle;
import android.util.Pair;
import android.webkit.ValueCallback;

import com.uc.webview.export.internal.common.StatReporter;
import com.uc.webview.export.internal.utility.Logger;
import com.uc.webview.export.internal.utility.ReflectUtil;
import com.uc.webview.export.internal.utility.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class CDManager {
   /**
    * Volatile so that the unlocked read in getInstance sees the fully built instance once
    * initInstance has assigned it.
    */
   private static volatile CDManager sInstance;
   /**
    * The locks are static while the maps they guard belong to the instance; this works because the
    * private constructor is only called once, inside initInstance.
    */
   private static final Object sConsumerLock = new Object();
   private static final Object sStateLock = new Object();
   private static final Object sCallbackLock = new Object();
   /**
    * Filled once by initInstance; within this class it is only read by the priority-order check.
    */
   private static ArrayList<CDOrigin> sOrigins = new ArrayList<>(4);
   /**
    * Holds at most one consumer per origin, and a later add for the same origin replaces the
    * earlier one. Stored values are never null because addCDOrigin skips a null consumer.
    */
   private Map<CDOrigin, CDConsumerAdapter> mConsumers = new HashMap<>();
   private boolean mInitialized = false;
   /**
    * Keyed by a caller-chosen string; registering again under the same key replaces the earlier
    * callback.
    */
   private Map<String, ValueCallback<Bundle>> mCallbacks = new HashMap<>();

   private CDManager() {
   }

   /**
    * Sets up the instance once, under the class lock. sInstance is assigned only after the origins
    * are validated and CDControllerAdapter.getInstance has run. If either throws, the Throwable is
    * only logged and the instance is still returned. Later calls skip this block, so origins are
    * never appended twice.
    */
   public static synchronized CDManager initInstance() {
      if (sInstance == null) {
         CDManager instance = new CDManager();
         try {
            sOrigins.add(CDOrigin.UCCore_SetParam);
            sOrigins.add(CDOrigin.UC_MIDDLEWARE_CD);
            // The check passes for priorities 1 then 2, and also for equal neighbours. It throws
            // only when a later origin has a lower priority, for example 2 then 1.
            int lastPriority = 0;
            Iterator<CDOrigin> iterator = sOrigins.iterator();

            while(iterator.hasNext()) {
               CDOrigin origin = iterator.next();
               if (origin.priority < lastPriority) {
                  throw new RuntimeException("Priority of CDOrigins not incremental in list of cd origin.");
               }

               lastPriority = origin.priority;
            }

            CDControllerAdapter.getInstance();
         } catch (Throwable t) {
            Logger.log("CDManager", "initInstance cd exception : " + t);
         }
         sInstance = instance;
      }

      return sInstance;
   }

   /**
    * The unlocked null check is only a shortcut. initInstance re-checks under the class lock, so
    * at most one instance is created, and publishes it only once it is set up.
    */
   public static CDManager getInstance() {
      if (sInstance == null) {
         initInstance();
      }

      return sInstance;
   }

   /**
    * Reflects the controller adapter's state, not this manager's mInitialized flag.
    */
   public static boolean isCDEnabled() {
      return CDControllerAdapter.isInitialized();
   }

   /**
    * The flag is only ever set, never cleared, and both the write and the read hold sStateLock.
    */
   public final void setInitialized() {
      synchronized(sStateLock) {
         this.mInitialized = true;
      }
   }

   public final boolean isInitialized() {
      synchronized(sStateLock) {
         return this.mInitialized;
      }
   }

   /**
    * Looked up by class name through reflection; any Exception, including a missing class, is
    * logged and swallowed.
    */
   public static void setEnablePrintLog(boolean enable) {
      try {
         ReflectUtil.invoke(Class.forName("com.uc.webview.export.cd.CDController"), "setEnablePrintLog", new Class[]{Boolean.TYPE}, new Object[]{Boolean.valueOf(enable)});
      } catch (Exception e) {
         Logger.log("CDControllerAdapter", "setEnablePrintLog cd exception :" + e);
      }

   }

   /**
    * Returns null for an origin that has not been added yet.
    */
   public final CDConsumerAdapter getConsumer(CDOrigin origin) {
      synchronized(sConsumerLock) {
         CDConsumerAdapter consumer;
         if (this.mConsumers.containsKey(origin)) {
            consumer = this.mConsumers.get(origin);
         } else {
            consumer = null;
         }

         return consumer;
      }
   }

   /**
    * The order is: persist raw data (only when data is non-empty and origin.persist is true),
    * recover old data, encrypt, store, then notify. Only the store step holds sConsumerLock, so
    * readers see the consumer only after it has been encrypted. The lock is released again before
    * notifyCallbacks runs. addCDOriginFromFile passes null data, so a file-loaded middleware
    * origin never persists raw data even though its persist flag is true.
    */
   private void addCDOrigin(CDOrigin origin, String data, CDConsumerAdapter consumer) {
      if (consumer != null) {
         StatReporter.INSTANCE.addCount("add_cd_pv");
         if (!StringUtils.isEmpty(data) && origin.persist) {
            CDControllerAdapter.getInstance();
            CDControllerAdapter.persistData(data, consumer.getCdObject());
            StatReporter.INSTANCE.addCount("add_cd_per_pv");
         }

         CDControllerAdapter.getInstance();
         CDControllerAdapter.recoverOldResData(consumer.getCdObject());
         StatReporter.INSTANCE.addCount("add_cd_rec_pv");
         CDControllerAdapter.getInstance();
         CDControllerAdapter.encryptData(consumer.getCdObject());
         StatReporter.INSTANCE.addCount("add_cd_enc_pv");
         synchronized(sConsumerLock) {
            this.mConsumers.put(origin, consumer);
         }

         StatReporter.INSTANCE.addCount("add_cd_list_pv");
         this.notifyCallbacks();
         StatReporter.INSTANCE.addCount("add_cd_suc_pv");
      }
   }

   /**
    * Returns null without counters for null or empty data, with a counter when the parser yields
    * null, and with a log on any Throwable. If a callback throws during notification, the consumer
    * is already stored, yet null is still returned.
    */
   private CDConsumerAdapter parseCDOrigin(CDOrigin origin, String data) {
      CDConsumerAdapter consumer;
      if (data != null && data.length() != 0) {
         try {
            CDControllerAdapter.getInstance();
            Object parsed = CDControllerAdapter.parse(origin.type, data);
            if (parsed == null) {
               StatReporter.INSTANCE.addCount("init_origin_cd_consumer_null");
               return null;
            }

            consumer = CDConsumerAdapter.wrap(parsed);
            this.addCDOrigin(origin, data, consumer);
         } catch (Throwable t) {
            Logger.log("CDManager", "initOriginCD cd exception : " + t);
            return null;
         }

         return consumer;
      } else {
         return null;
      }
   }

   /**
    * Empty data is ignored. Success is counted only when the consumer has an object under
    * "webview_cd". Otherwise, including when parsing returns null, the raw data is sent in a
    * ParamFailureReport.
    */
   public final void addParamCD(String data) {
      if (!StringUtils.isEmpty(data)) {
         StatReporter.INSTANCE.addCount("setparam_cd_parse");
         CDConsumerAdapter consumer = this.parseCDOrigin(CDOrigin.UCCore_SetParam, data);
         if (consumer != null && consumer.getObject("webview_cd") != null) {
            StatReporter.INSTANCE.addCount("setparam_cd_parse_success");
         } else {
            StatReporter.INSTANCE.addCount("setparam_cd_parse_failure");
            StatReporter.INSTANCE.report(new Pair<String, HashMap<String, String>>("setparam_cd_parse_failure_da", new ParamFailureReport(data)));
         }
      }
   }

   /**
    * An empty path or a missing file only bumps "mid_file_cd_exi". Success requires a non-null
    * "pub_key" value in the parsed consumer.
    */
   public final void addCDOriginFromFile(String path) {
      Logger.log("CDManager", "addCDOriginFromFile (" + path + ")");
      try {
         if (StringUtils.isEmpty(path) || !CdUtil.cdFileExists(path)) {
            StatReporter.INSTANCE.addCount("mid_file_cd_exi");
            return;
         }

         StatReporter.INSTANCE.addCount("mid_file_cd_parse");
         CDControllerAdapter.getInstance();
         Object parsed = CDControllerAdapter.parseFromFile(path);
         if (parsed != null) {
            CDConsumerAdapter consumer = CDConsumerAdapter.wrap(parsed);
            this.addCDOrigin(CDOrigin.UC_MIDDLEWARE_CD, null, consumer);
            if (consumer != null && consumer.getValue("pub_key") != null) {
               StatReporter.INSTANCE.addCount("mid_file_cd_parse_suc");
            } else {
               StatReporter.INSTANCE.addCount("mid_file_cd_parse_fai");
            }

            return;
         }

         StatReporter.INSTANCE.addCount("mid_file_cd_parse_consumer_null");
      } catch (Throwable t) {
         StatReporter.INSTANCE.addCount("mid_file_cd_parse_ex");
         Logger.log("CDManager", "addCDOriginFromFile cd exception : " + t);
      }
   }

   public final void addMiddlewareCD(String data, String saveDir) {
      // Data shorter than 10 characters is treated as illegal. For example, "abc" only bumps
      // "mid_cd_parse_ill" and is never parsed.
      if (!StringUtils.isEmpty(data) && data.length() >= 10) {
         try {
            StatReporter.INSTANCE.addCount("mid_cd_parse");
            CDControllerAdapter.getInstance();
            try {
               // The save directory is set before parsing so that persistData, called inside
               // addCDOrigin, has it. If this reflective call fails, it is logged and parsing
               // still goes ahead.
               ReflectUtil.invoke(Class.forName("com.uc.webview.export.cd.CDController"), "setCDSaveDir", new Class[]{String.class}, new Object[]{saveDir});
            } catch (Exception e) {
               Logger.log("CDControllerAdapter", "setCDSaveDir cd exception :" + e);
            }

            CDConsumerAdapter consumer = this.parseCDOrigin(CDOrigin.UC_MIDDLEWARE_CD, data);
            // A null consumer and a consumer without "pub_key" both count as failure, and the raw
            // data is reported.
            if (consumer != null && consumer.getValue("pub_key") != null) {
               StatReporter.INSTANCE.addCount("mid_cd_parse_suc");
            } else {
               StatReporter.INSTANCE.addCount("mid_cd_parse_fai");
               StatReporter.INSTANCE.report(new Pair<String, HashMap<String, String>>("mid_cd_parse_fai_da", new MiddlewareFailureReport(data)));
            }

         } catch (Throwable t) {
            StatReporter.INSTANCE.addCount("mid_cd_parse_ex");
            Logger.log("CDManager", "addMiddlewareCD cd exception : " + t);
         }
      } else {
         StatReporter.INSTANCE.addCount("mid_cd_parse_ill");
      }
   }

   public final void registerCallback(String key, ValueCallback<Bundle> callback) {
      synchronized(sCallbackLock) {
         this.mCallbacks.put(key, callback);
      }
   }

   public final ValueCallback<Bundle> getCallback(String key) {
      synchronized(sCallbackLock) {
         ValueCallback<Bundle> callback;
         if (this.mCallbacks.containsKey(key)) {
            callback = this.mCallbacks.get(key);
         } else {
            callback = null;
         }

         return callback;
      }
   }

   /**
    * Each callback receives null rather than a Bundle. sCallbackLock is held for the whole loop,
    * so a registration from another thread waits until every callback has returned.
    */
   private void notifyCallbacks() {
      synchronized(sCallbackLock) {
         Iterator<Entry<String, ValueCallback<Bundle>>> iterator = this.mCallbacks.entrySet().iterator();

         while(iterator.hasNext()) {
            Entry<String, ValueCallback<Bundle>> entry = iterator.next();
            entry.getValue().onReceiveValue(null);
         }
      }
   }

   /**
    * Returns the first non-null value met in the map's iteration order, or null when no consumer
    * has the key.
    */
   public final String getValue(String key) {
      synchronized(sConsumerLock) {
         Iterator<Entry<CDOrigin, CDConsumerAdapter>> iterator = this.mConsumers.entrySet().iterator();

         String value;
         do {
            if (!iterator.hasNext()) {
               value = null;
               break;
            }

            Entry<CDOrigin, CDConsumerAdapter> entry = iterator.next();
            value = entry.getValue().getValue(key);
         } while(value == null);

         return value;
      }
   }

   /**
    * True as soon as any stored consumer returns a non-null value for the key.
    */
   public final boolean hasValue(String key) {
      synchronized(sConsumerLock) {
         Iterator<Entry<CDOrigin, CDConsumerAdapter>> iterator = this.mConsumers.entrySet().iterator();

         Entry<CDOrigin, CDConsumerAdapter> entry;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            entry = iterator.next();
         } while(entry.getValue().getValue(key) == null);

         return true;
      }
   }

   /**
    * True when any consumer's value equals expected. A null expected always gives false, because
    * only non-null values are compared and equals(null) is false.
    */
   public final boolean valueEquals(String key, String expected) {
      synchronized(sConsumerLock) {
         Iterator<Entry<CDOrigin, CDConsumerAdapter>> iterator = this.mConsumers.entrySet().iterator();

         String value;
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            Entry<CDOrigin, CDConsumerAdapter> entry = iterator.next();
            value = entry.getValue().getValue(key);
         } while(value == null || !value.equals(expected));

         return true;
      }
   }

   /**
    * type is passed to parse and persist decides whether raw data is saved. UCCore_SetParam has
    * priority 1, no type and is not persisted. UC_MIDDLEWARE_CD has priority 2, type "JSON_CD" and
    * is persisted.
    */
   public static enum CDOrigin {
      UCCore_SetParam("UCCoreSetParam", 1, null, false),
      UC_MIDDLEWARE_CD("UC_MIDDLEWARE_CD", 2, "JSON_CD", true);

      public String originName;
      public String type;
      public boolean persist;
      // Origins must be listed in increasing priority order.
      public int priority;

      private CDOrigin(String originName, int priority, String type, boolean persist) {
         this.originName = originName;
         this.priority = priority;
         this.type = type;
         this.persist = persist;
      }
   }

   /** A failed param CD parse: the data that failed. */
   static final class ParamFailureReport extends HashMap<String, String> {
      ParamFailureReport(String data) {
         put("data", data);
      }
   }

   /** A failed middleware CD parse: the data that failed. */
   static final class MiddlewareFailureReport extends HashMap<String, String> {
      MiddlewareFailureReport(String data) {
         put("data", data);
      }
   }
}
