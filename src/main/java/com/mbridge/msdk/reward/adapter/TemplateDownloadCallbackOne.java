/*
 * Reacts to a template download for one campaign and acts only when the download fails. That
 * failure is tagged with reason text and, unless the campaign's ignore-check rules excuse it,
 * passed to a runnable posted on the adapter's handler. For a non-big template with a listener and
 * handler present, rule 1 in the campaign's rule list suppresses the failure. Otherwise, when
 * loadType is 1, rule 3 suppresses it, and so does rule 2 when the CMPT entry URL equals the end
 * card URL.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetrics;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetricsManager;
import com.mbridge.msdk.foundation.tools.LogUtil;

final class TemplateDownloadCallbackOne implements RewardResourceLoader.TemplateDownloadListener {
   final RewardMVVideoAdapter adapter;
   final CampaignEx campaign;
   final boolean isBigTemplate;
   final int loadType;
   /**
    * Looked up from ReportMetricsManager by the campaign's local request id when the callback is
    * built. It may be null.
    */
   ReportMetrics report;

   TemplateDownloadCallbackOne(RewardMVVideoAdapter adapter, CampaignEx campaign, boolean isBigTemplate, int loadType) {
      this.adapter = adapter;
      this.campaign = campaign;
      this.isBigTemplate = isBigTemplate;
      this.loadType = loadType;
      this.report = ReportMetricsManager.getInstance().getMetricsMap().get(campaign.getLocalRequestId());
   }

   /**
    * A successful download needs no action here.
    */
   @Override
   public void onTemplateDownloadSuccess(String endCardUrl, String cacheTplId, String tplUrl, String tplId) {
   }

   @Override
   public void onTemplateDownloadFail(String cacheTplId, String tplUrl, ErrorInfo error) {
      LogUtil.debug("RewardMVVideoAdapter", "template 下载失败： ");
      // The reason is written onto the loader's error object itself, so the posted runnable
      // reports it with this text.
      if (error != null) {
         error.setReason("errorCode: 3202 errorMessage: temp resource download failed");
      }

      if (!this.isBigTemplate && this.adapter.loadListener != null && this.adapter.handler != null) {
         LogUtil.debug("RewardMVVideoAdapter", "播放模板下载失败，非大模板");
         // Rule 1 in the campaign's ignore-check list lets a non-big template load continue
         // despite the failed download.
         if (this.campaign.getRsIgnoreCheckRule() != null && this.campaign.getRsIgnoreCheckRule().size() > 0 && this.campaign.getRsIgnoreCheckRule().contains(1)) {
            LogUtil.warn("RewardMVVideoAdapter", "template download fail but hit ignoreCheckRule");
         } else {
            this.adapter.handler.post(new TemplateDownloadFailRunnableOne(this, tplUrl, error));
         }
      } else if (this.loadType == 1) {
         if (this.campaign.getRsIgnoreCheckRule() != null && this.campaign.getRsIgnoreCheckRule().size() > 0) {
            if (this.campaign.getRsIgnoreCheckRule().contains(3)) {
               LogUtil.warn("RewardMVVideoAdapter", "tpl download fail but hit ignoreCheckRule");
               return;
            }

            // Rule 2 applies only when the CMPT entry URL is the same string as the end card URL.
            if (this.campaign.getCMPTEntryUrl().equals(this.campaign.getendcard_url()) && this.campaign.getRsIgnoreCheckRule().contains(2)) {
               LogUtil.warn("RewardMVVideoAdapter", "endcard download fail but hit ignoreCheckRule at 3203");
               return;
            }
         }

         // Checked again because this branch is entered without the earlier listener and handler
         // test.
         if (this.adapter.loadListener != null && this.adapter.handler != null) {
            this.adapter.handler.post(new TemplateDownloadFailRunnableTwo(this, tplUrl, error));
         }
      }

   }
}
