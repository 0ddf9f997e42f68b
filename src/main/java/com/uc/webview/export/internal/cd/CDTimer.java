/*
 * Lazily created single instance that records its creation time and, when the core is present and
 * supports it, registers CDLocationListener's instance as a listener on the core.
 */
package com.uc.webview.export.internal.cd;

import com.uc.webview.export.internal.CDJsInjector;
import com.uc.webview.export.internal.common.WebkitConfig;

public final class CDTimer implements WebkitConfig.Listener {
   private boolean mRunning = false;
   private long mStartTime = 0L;
   /**
    * Starts equal to mStartTime.
    */
   private long mLastTime = 0L;
   private long mTotalTime = 0L;

   private CDTimer() {
      this.mStartTime = System.currentTimeMillis();
      this.mLastTime = this.mStartTime;
      CDLocationListener listener = CDLocationListener.getInstance();
      // Register only when the core is present and reports support for it.
      if (CDJsInjector.sCore != null && (Boolean)CDJsInjector.invoke(10052, new Object[0])) {
         CDJsInjector.sCore.addListener(listener);
      }
   }

   public static CDTimer getInstance() {
      return CDTimer.SingletonHolder.mInstance;
   }

   /**
    * The JVM initializes this holder on the first getInstance call, which gives lazy, thread-safe
    * creation without explicit locking.
    */
   static final class SingletonHolder {
      public static CDTimer mInstance = new CDTimer();
   }
}
