/*
 * Holds an error's fixed code and message, plus a reason and keyed extras that can still be set
 * after creation, so code that receives the error can annotate it before passing it on.
 */
package com.mbridge.msdk.foundation.error;

import java.util.HashMap;
import java.util.Map;

/**
 * An error with its code and message, the reason a caller gives it, and extra values.
 */
public class ErrorInfo {
   private final int code;
   private final String message;
   /**
    * Null until setReason is called; the tests look in it for codes such as 3202 or 3203.
    */
   private String reason;
   /**
    * A plain HashMap: a repeated key replaces its value, a missing key gives null, and access is
    * not synchronized.
    */
   private final Map<String, Object> extras = new HashMap<>();

   public ErrorInfo(int code, String message) {
      this.code = code;
      this.message = message;
   }

   public int getCode() {
      return this.code;
   }

   public String getMessage() {
      return this.message;
   }

   public String getReason() {
      return this.reason;
   }

   public void setReason(String reason) {
      this.reason = reason;
   }

   public void putExtra(String key, Object value) {
      this.extras.put(key, value);
   }

   public Object getExtra(String key) {
      return this.extras.get(key);
   }
}
