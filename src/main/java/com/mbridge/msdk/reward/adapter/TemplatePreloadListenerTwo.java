/*
 * Receives the big-template preload result posted from CampaignLoadCallback through its
 * TemplatePreloadCallbackTwo parent, and reports the load outcome through the adapter. On success,
 * checkRequestState decides between handleLoadSuccess with onVideoLoadSuccess and
 * handleLoadFailure with an 880015 error. On failure the loader's error is tagged with a history
 * reason. It is then reported unless rule 3 in the campaign's ignore-check list excuses it. The
 * callback's report object, created here when absent, is shared with other listeners of the same
 * callback.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.error.ErrorFactory;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetrics;
import com.mbridge.msdk.foundation.tools.LogUtil;
import com.mbridge.msdk.videocommon.template.TemplateDownloadTask;

final class TemplatePreloadListenerTwo implements RewardResourceLoader.TemplatePreloadListener {
   final TemplatePreloadCallbackTwo parent;

   TemplatePreloadListenerTwo(TemplatePreloadCallbackTwo parent) {
      this.parent = parent;
   }

   @Override
   public void onPreloadSuccess(String endCardUrl, String cacheTplId, String tplUrl, String unitId, String tplId, TemplateDownloadTask downLoadTemplate) {
      // A successful preload must still pass the adapter's readiness check for this template kind
      // and load type.
      if (this.parent.campaignCallback.adapter.checkRequestState(this.parent.campaignCallback.adapter.requestId, this.parent.campaignCallback.isBigTemplate, this.parent.campaignCallback.loadType)) {
         // Passes the campaigns held by the parent, which are the same ones CampaignLoadCallback
         // received.
         RewardMVVideoAdapter.handleLoadSuccess(this.parent.campaignCallback.adapter, this.parent.campaignCallback.adapter.templateUnitId, this.parent.campaigns, this.parent.campaignCallback.adapter.adUnitId, this.parent.campaignCallback.adapter.adInfo);
         if (this.parent.campaignCallback.adapter.handler != null) {
            // Drops any pending message with what = 5 so it cannot run after the outcome is fixed.
            this.parent.campaignCallback.adapter.handler.removeMessages(5);
         }

         // Only the first success for the request reaches the listener.
         if (this.parent.campaignCallback.adapter.loadListener != null && !this.parent.campaignCallback.adapter.successReported) {
            this.parent.campaignCallback.adapter.successReported = true;
            // No report is created on success, so the listener may receive null.
            if (this.parent.campaignCallback.report != null) {
               this.parent.campaignCallback.report.setRequestId(this.parent.campaignCallback.adapter.requestId);
            }

            this.parent.campaignCallback.adapter.loadListener.onVideoLoadSuccess(this.parent.campaignCallback.adapter.requestId, this.parent.campaignCallback.report);
         }
      } else {
         RewardMVVideoAdapter.handleLoadFailure(this.parent.campaignCallback.adapter, tplUrl, this.parent.campaignCallback.adapter.campaignId, this.parent.campaignCallback.adapter.adInfo, unitId);
         if (this.parent.campaignCallback.adapter.handler != null) {
            this.parent.campaignCallback.adapter.handler.removeMessages(5);
         }

         if (this.parent.campaignCallback.adapter.loadListener != null && !this.parent.campaignCallback.adapter.failReported) {
            this.parent.campaignCallback.adapter.failReported = true;
            // The preload itself worked, so a new 880015 error is built to describe the failed
            // readiness check.
            ErrorInfo error = ErrorFactory.create(880015, "errorCode: 3505 errorMessage: tpl temp preload success but isReady false");
            // Created on demand and stored on the campaign callback, so later listeners of that
            // callback reuse it.
            if (this.parent.campaignCallback.report == null) {
               this.parent.campaignCallback.report = new ReportMetrics();
            }

            this.parent.campaignCallback.report.setRequestId(this.parent.campaignCallback.adapter.requestId);
            this.parent.campaignCallback.report.setError(error);
            // The failure is reported under the adapter's campaignId.
            this.parent.campaignCallback.adapter.loadListener.onVideoLoadFail(this.parent.campaignCallback.adapter.campaignId, error, this.parent.campaignCallback.report);
            LogUtil.debug("RewardMVVideoAdapter", "Campaign 下载成功： 大模板预加载成功,isReady false onVideoLoadFail");
         }
      }

   }

   @Override
   public void onPreloadFail(String endCardUrl, String cacheTplId, String tplUrl, TemplateDownloadTask downLoadTemplate, ErrorInfo error) {
      if (error != null) {
         // The history reason goes onto the loader's error before the ignore check, so it is set
         // even when the failure is excused.
         error.putExtra("his_reason", "errorCode: 3303 errorMessage: tpl temp preload failed");
      }

      // Rule 3 excuses the failed preload. Nothing is reported, and the load waits for another
      // outcome.
      if (this.parent.campaignCallback.campaign.getRsIgnoreCheckRule() != null && this.parent.campaignCallback.campaign.getRsIgnoreCheckRule().size() > 0 && this.parent.campaignCallback.campaign.getRsIgnoreCheckRule().contains(3)) {
         LogUtil.warn("RewardMVVideoAdapter", "template download fail but hit ignoreCheckRule");
      } else {
         // handleLoadFailure runs on every failure that is not excused, whether or not the
         // listener is notified afterwards.
         RewardMVVideoAdapter.handleLoadFailure(this.parent.campaignCallback.adapter, this.parent.unitId, this.parent.campaignCallback.adapter.campaignId, this.parent.campaignCallback.adapter.adInfo, cacheTplId);
         if (this.parent.campaignCallback.adapter.handler != null) {
            this.parent.campaignCallback.adapter.handler.removeMessages(5);
         }

         // Only the first failure reaches the listener, and a failure reported earlier by another
         // path blocks this one too.
         if (this.parent.campaignCallback.adapter.loadListener != null && !this.parent.campaignCallback.adapter.failReported) {
            this.parent.campaignCallback.adapter.failReported = true;
            if (this.parent.campaignCallback.report == null) {
               this.parent.campaignCallback.report = new ReportMetrics();
            }

            this.parent.campaignCallback.report.setRequestId(this.parent.campaignCallback.adapter.requestId);
            // The loader's error is stored as given, with the history reason added above.
            this.parent.campaignCallback.report.setError(error);
            this.parent.campaignCallback.adapter.loadListener.onVideoLoadFail(this.parent.campaignCallback.adapter.campaignId, error, this.parent.campaignCallback.report);
            LogUtil.debug("RewardMVVideoAdapter", "Campaign 下载成功： 大模板预加载失败 onVideoLoadFail");
         }
      }

   }
}
