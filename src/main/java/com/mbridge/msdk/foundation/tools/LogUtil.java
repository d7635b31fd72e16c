/*
 * Forwards tagged messages to Android's Log at debug, info or warn level; cannot be instantiated.
 */
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public final class LogUtil {
   private LogUtil() {
   }

   public static void debug(String tag, String msg) {
      Log.d(tag, msg);
   }

   public static void info(String tag, String msg) {
      Log.i(tag, msg);
   }

   public static void warn(String tag, String msg) {
      Log.w(tag, msg);
   }
}
