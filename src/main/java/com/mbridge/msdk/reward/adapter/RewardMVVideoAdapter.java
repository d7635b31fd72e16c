package com.mbridge.msdk.reward.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.ErrorFactory;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetrics;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetricsManager;
import com.mbridge.msdk.foundation.tools.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the resources of a reward video for the campaigns of one ad request and reports one
 * success and/or one failure to the {@link VideoLoadListener}.
 */
public class RewardMVVideoAdapter {
   static final String TAG = "RewardMVVideoAdapter";
   static final long LOAD_TIMEOUT_MS = 60000;
   static final int LOAD_TIMEOUT = 880010;

   public interface VideoLoadListener {
      void onVideoLoadSuccess(String id, ReportMetrics report);

      void onVideoLoadFail(String id, ErrorInfo error, ReportMetrics report);
   }

   final Object lock = new Object();
   final RewardResourceLoader loader;
   final String templateUnitId;
   final String adUnitId;
   /**
    * what 5 is the load timeout.
    */
   final Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         if (msg.what == 5 && !RewardMVVideoAdapter.this.successReported) {
            LogUtil.warn(TAG, "load timeout " + RewardMVVideoAdapter.this.requestId);
            RewardMVVideoAdapter.this.reportFailure(ReportMetricsManager.getInstance().getMetricsMap().get(RewardMVVideoAdapter.this.requestId), ErrorFactory.create(LOAD_TIMEOUT, "load timeout"));
         }
      }
   };
   volatile boolean campaignLoaded;
   volatile boolean templateDownloaded;
   volatile boolean hasPosted;
   volatile boolean failReported;
   volatile boolean successReported;
   String requestId;
   String campaignId;
   String adInfo;
   VideoLoadListener loadListener;
   private CopyOnWriteArrayList<CampaignEx> campaigns = new CopyOnWriteArrayList<>();

   public RewardMVVideoAdapter(Context context, String templateUnitId, String adUnitId) {
      this.loader = new RewardResourceLoader(context);
      this.templateUnitId = templateUnitId;
      this.adUnitId = adUnitId;
   }

   public void setVideoLoadListener(VideoLoadListener listener) {
      this.loadListener = listener;
   }

   /**
    * Starts a request for the campaigns: loads their resources and, for the first campaign, its
    * play template and, with a big template, its CMPT entry.
    */
   public void load(String campaignId, String adInfo, CopyOnWriteArrayList<CampaignEx> campaigns, boolean isBigTemplate, int loadType) {
      CampaignEx campaign = campaigns.get(0);
      String tplUrl = campaign.getRewardTemplateMode() == null ? null : campaign.getRewardTemplateMode().getTemplateUrl();
      this.campaignId = campaignId;
      this.adInfo = adInfo;
      this.campaigns = campaigns;
      this.requestId = campaign.getLocalRequestId();
      this.campaignLoaded = this.templateDownloaded = this.hasPosted = false;
      this.failReported = this.successReported = false;
      this.handler.removeMessages(5);
      this.handler.sendEmptyMessageDelayed(5, LOAD_TIMEOUT_MS);
      this.loader.loadCampaigns(this.adUnitId, tplUrl, campaign.getCMPTEntryUrl(), campaigns, new CampaignLoadCallback(this, campaign, isBigTemplate, loadType));
      if (!TextUtils.isEmpty(tplUrl)) {
         this.loader.downloadTemplate(tplUrl, campaign.getendcard_url(), this.requestId, tplUrl, new TemplateDownloadCallbackOne(this, campaign, isBigTemplate, loadType));
      }

      if (isBigTemplate) {
         this.loader.downloadTemplate(campaign.getCMPTEntryUrl(), campaign.getendcard_url(), this.requestId, tplUrl, new TemplateDownloadCallbackTwo(this, campaign, isBigTemplate, loadType));
      }
   }

   /**
    * True when every campaign of the request has its endcard cached and, for a big template, its
    * CMPT entry too.
    */
   boolean checkRequestState(String requestId, boolean isBigTemplate, int loadType) {
      boolean ready = false;
      for (CampaignEx campaign : this.campaigns) {
         if (TextUtils.equals(requestId, campaign.getLocalRequestId())) {
            if (!this.loader.isCached(campaign.getendcard_url()) || isBigTemplate && !this.loader.isCached(campaign.getCMPTEntryUrl())) {
               return false;
            }

            ready = true;
         }
      }

      return ready;
   }

   /**
    * The failure path that the runnables and the timeout share: the what-5 message is cleared and
    * the listener hears the first failure only. Returns the report, created when null.
    */
   ReportMetrics reportFailure(ReportMetrics report, ErrorInfo error) {
      this.handler.removeMessages(5);
      if (this.loadListener != null && !this.failReported) {
         this.failReported = true;
         if (report == null) {
            report = new ReportMetrics();
         }

         report.setRequestId(this.requestId);
         report.setError(error);
         this.loadListener.onVideoLoadFail(this.campaignId, error, report);
      }

      return report;
   }

   /**
    * campaigns is the list of loaded campaigns or the campaign id.
    */
   static void handleLoadSuccess(RewardMVVideoAdapter adapter, String unitId, Object campaigns, String adUnitId, String adInfo) {
      LogUtil.info(TAG, "load success: request " + adapter.requestId + ", unit " + unitId + ", ad unit " + adUnitId + ", " + (campaigns instanceof List ? ((List<?>) campaigns).size() + " campaigns" : "campaign " + campaigns) + ", ad info " + adInfo);
   }

   static void handleLoadFailure(RewardMVVideoAdapter adapter, String id, String campaignId, String adInfo, String otherId) {
      LogUtil.info(TAG, "load failure: request " + adapter.requestId + ", " + id + ", campaign " + campaignId + ", ad info " + adInfo + ", " + otherId);
   }
}
