/*
 * Receives the preload result for a non-big template, reaching the adapter, campaign and shared
 * report through the campaign callback held by its TemplatePreloadCallbackOne parent. A successful
 * preload does not settle the outcome by itself. checkRequestState still decides between
 * handleLoadSuccess with onVideoLoadSuccess and handleLoadFailure with an 880015 error. A failed
 * preload is reported with the loader's own error unless rule 1 in the campaign's ignore-check
 * list excuses it. The adapter's successReported and failReported flags stop the listener being
 * told twice when several campaigns preload at once.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.error.ErrorFactory;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetrics;
import com.mbridge.msdk.foundation.tools.LogUtil;
import com.mbridge.msdk.videocommon.template.TemplateDownloadTask;

final class TemplatePreloadListenerOne implements RewardResourceLoader.TemplatePreloadListener {
   final TemplatePreloadCallbackOne parent;

   TemplatePreloadListenerOne(TemplatePreloadCallbackOne parent) {
      this.parent = parent;
   }

   @Override
   public void onPreloadSuccess(String endCardUrl, String cacheTplId, String tplUrl, String unitId, String tplId, TemplateDownloadTask downLoadTemplate) {
      // Even after a successful preload, the adapter must confirm the request is ready for this
      // template kind and load type.
      if (this.parent.campaignCallback.adapter.checkRequestState(this.parent.campaignCallback.adapter.requestId, this.parent.campaignCallback.isBigTemplate, this.parent.campaignCallback.loadType)) {
         // Passes the campaign list held by the parent, so the adapter receives the same campaigns
         // that were loaded.
         RewardMVVideoAdapter.handleLoadSuccess(this.parent.campaignCallback.adapter, this.parent.campaignCallback.adapter.templateUnitId, this.parent.campaigns, this.parent.campaignCallback.adapter.adUnitId, this.parent.campaignCallback.adapter.adInfo);
         if (this.parent.campaignCallback.adapter.handler != null) {
            // Drops any pending message with what = 5 now that the outcome is known.
            this.parent.campaignCallback.adapter.handler.removeMessages(5);
         }

         // Only the first success across all preloads for this request reaches the listener.
         if (this.parent.campaignCallback.adapter.loadListener != null && !this.parent.campaignCallback.adapter.successReported) {
            this.parent.campaignCallback.adapter.successReported = true;
            // No report is created on success; a null report is passed through as is.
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
            // The preload succeeded but the readiness check failed, so a new 880015 error is built
            // rather than reusing one from the loader.
            ErrorInfo error = ErrorFactory.create(880015, "errorCode: 3502 errorMessage: temp preload success but isReady false");
            // Created lazily and stored in the campaign callback's field, so later listeners on
            // the same callback reuse this object.
            if (this.parent.campaignCallback.report == null) {
               this.parent.campaignCallback.report = new ReportMetrics();
            }

            this.parent.campaignCallback.report.setRequestId(this.parent.campaignCallback.adapter.requestId);
            this.parent.campaignCallback.report.setError(error);
            this.parent.campaignCallback.adapter.loadListener.onVideoLoadFail(this.parent.campaignCallback.adapter.requestId, error, this.parent.campaignCallback.report);
            LogUtil.debug("RewardMVVideoAdapter", "Campaign 下载成功： 非大模板，播放模板预加载成功,isReay false onVideoLoadFail");
         }
      }

   }

   @Override
   public void onPreloadFail(String endCardUrl, String cacheTplId, String tplUrl, TemplateDownloadTask downLoadTemplate, ErrorInfo error) {
      // Records whether the preload was for a big template as an extra on the loader's error.
      if (error != null) {
         error.putExtra("his_reason", "preload template failed is tpl :" + this.parent.campaignCallback.isBigTemplate);
      }

      // Rule 1 excuses the failure. In that case nothing is reported and the load waits for
      // another outcome.
      if (this.parent.campaignCallback.campaign.getRsIgnoreCheckRule() != null && this.parent.campaignCallback.campaign.getRsIgnoreCheckRule().size() > 0 && this.parent.campaignCallback.campaign.getRsIgnoreCheckRule().contains(1)) {
         LogUtil.warn("RewardMVVideoAdapter", "template download fail but hit ignoreCheckRule");
      } else {
         RewardMVVideoAdapter.handleLoadFailure(this.parent.campaignCallback.adapter, this.parent.unitId, this.parent.campaignCallback.adapter.campaignId, this.parent.campaignCallback.adapter.adInfo, cacheTplId);
         if (this.parent.campaignCallback.adapter.handler != null) {
            this.parent.campaignCallback.adapter.handler.removeMessages(5);
         }

         // The first failure wins. Later failures, and any failure after failReported is set
         // elsewhere, are not passed on.
         if (this.parent.campaignCallback.adapter.loadListener != null && !this.parent.campaignCallback.adapter.failReported) {
            this.parent.campaignCallback.adapter.failReported = true;
            if (this.parent.campaignCallback.report == null) {
               this.parent.campaignCallback.report = new ReportMetrics();
            }

            this.parent.campaignCallback.report.setRequestId(this.parent.campaignCallback.adapter.requestId);
            // The error may be null if the loader supplied none, and it is stored on the report
            // unchanged.
            this.parent.campaignCallback.report.setError(error);
            this.parent.campaignCallback.adapter.loadListener.onVideoLoadFail(this.parent.campaignCallback.adapter.campaignId, error, this.parent.campaignCallback.report);
            LogUtil.debug("RewardMVVideoAdapter", "Campaign 下载失败： 非大模板，播放模板预加载失败 onVideoLoadFail");
         }
      }

   }
}
