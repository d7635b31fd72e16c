package com.mbridge.msdk.foundation.same.report.metrics;

import com.mbridge.msdk.foundation.error.ErrorInfo;

/**
 * Metrics of one ad request: its id and the error it ended with.
 */
public class ReportMetrics {
   private String requestId;
   private ErrorInfo error;

   public String getRequestId() {
      return this.requestId;
   }

   public void setRequestId(String requestId) {
      this.requestId = requestId;
   }

   public ErrorInfo getError() {
      return this.error;
   }

   public void setError(ErrorInfo error) {
      this.error = error;
   }
}
