/*
 * Builds an ErrorInfo from a code and message; never instantiated.
 */
package com.mbridge.msdk.foundation.error;

public final class ErrorFactory {
   private ErrorFactory() {
   }

   public static ErrorInfo create(int code, String message) {
      return new ErrorInfo(code, message);
   }
}
