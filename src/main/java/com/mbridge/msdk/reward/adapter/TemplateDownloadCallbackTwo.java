/*
 * Tracks the big-template download for a campaign, acting as the counterpart of
 * CampaignLoadCallback in deciding when the preload can start. On success it sets
 * templateDownloaded and, if campaigns are already loaded, posts a
 * TemplateDownloadSuccessRunnable. Re-checking hasPosted under the adapter's lock ensures only one
 * of the two callbacks posts it. On failure, unless rule 3, or rule 2 with matching CMPT and end
 * card URLs, excuses it, the load fails at once through handleLoadFailure and loadListener.
 * failReported guards that listener call against a second report.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetrics;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetricsManager;
import com.mbridge.msdk.foundation.tools.LogUtil;

final class TemplateDownloadCallbackTwo implements RewardResourceLoader.TemplateDownloadListener {
   final RewardMVVideoAdapter adapter;
   final CampaignEx campaign;
   final boolean isBigTemplate;
   final int loadType;
   /**
    * Looked up by the campaign's local request id when the callback is built. The failure path
    * creates one if it is null.
    */
   ReportMetrics report;

   TemplateDownloadCallbackTwo(RewardMVVideoAdapter adapter, CampaignEx campaign, boolean isBigTemplate, int loadType) {
      this.adapter = adapter;
      this.campaign = campaign;
      this.isBigTemplate = isBigTemplate;
      this.loadType = loadType;
      this.report = ReportMetricsManager.getInstance().getMetricsMap().get(campaign.getLocalRequestId());
   }

   @Override
   public void onTemplateDownloadSuccess(String endCardUrl, String cacheTplId, String tplUrl, String tplId) {
      LogUtil.debug("RewardMVVideoAdapter", "大模板业务，大模板下载成功");
      // Set first so that CampaignLoadCallback, if its campaigns arrive later, sees the template
      // is ready and posts the preload instead.
      this.adapter.templateDownloaded = true;
      if (this.adapter.campaignLoaded && !this.adapter.hasPosted && this.adapter.handler != null) {
         // post the preload only once, after both campaigns and template are ready
         synchronized(this.adapter.lock) {
            // Another thread may have posted between the unlocked test and taking the lock.
            if (this.adapter.hasPosted) {
               return;
            }

            this.adapter.hasPosted = true;
         }

         this.adapter.handler.post(new TemplateDownloadSuccessRunnable(this, tplUrl, endCardUrl, cacheTplId));
      }

   }

   @Override
   public void onTemplateDownloadFail(String cacheTplId, String tplUrl, ErrorInfo error) {
      LogUtil.debug("RewardMVVideoAdapter", "大模板业务，大模板下载失败");
      // An empty or null rule list means no ignore-check rule can excuse the failure.
      if (this.campaign.getRsIgnoreCheckRule() != null && this.campaign.getRsIgnoreCheckRule().size() > 0) {
         if (this.campaign.getRsIgnoreCheckRule().contains(3)) {
            LogUtil.warn("RewardMVVideoAdapter", "tpl download fail but hit ignoreCheckRule");
            return;
         }

         // Rule 2 excuses the failure only when the CMPT entry URL equals the end card URL.
         if (this.campaign.getCMPTEntryUrl().equals(this.campaign.getendcard_url()) && this.campaign.getRsIgnoreCheckRule().contains(2)) {
            LogUtil.warn("RewardMVVideoAdapter", "endcard download fail but hit ignoreCheckRule at 3203");
            return;
         }
      }

      RewardMVVideoAdapter.handleLoadFailure(this.adapter, this.adapter.templateUnitId, this.adapter.campaignId, this.adapter.adInfo, tplUrl);
      // Cleared so that a later campaign load will not post a preload for a template that failed.
      this.adapter.templateDownloaded = false;
      if (this.adapter.handler != null) {
         // Drops any pending message with what = 5 so it cannot run after the failure has been
         // handled.
         this.adapter.handler.removeMessages(5);
      }

      if (this.adapter.loadListener != null && !this.adapter.failReported) {
         this.adapter.failReported = true;
         // The reason text is set only when the listener is about to be told, so a repeat failure
         // leaves the error unchanged.
         if (error != null) {
            error.setReason("errorCode: 3203 errorMessage: tpl temp resource download failed");
         }

         if (this.report == null) {
            this.report = new ReportMetrics();
         }

         this.report.setRequestId(this.adapter.requestId);
         this.report.setError(error);
         this.adapter.loadListener.onVideoLoadFail(this.adapter.campaignId, error, this.report);
         LogUtil.debug("RewardMVVideoAdapter", "大模板业务，大模板下载失败 onVideoLoadFail");
      }

   }
}
