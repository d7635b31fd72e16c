package com.mbridge.msdk.foundation.same.report.metrics;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the metrics of each request, keyed by the campaigns' local request id.
 */
public final class ReportMetricsManager {
   private static final ReportMetricsManager INSTANCE = new ReportMetricsManager();
   private final ConcurrentHashMap<String, ReportMetrics> metricsMap = new ConcurrentHashMap<>();

   private ReportMetricsManager() {
   }

   public static ReportMetricsManager getInstance() {
      return INSTANCE;
   }

   public ConcurrentHashMap<String, ReportMetrics> getMetricsMap() {
      return this.metricsMap;
   }
}
