package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Preloads the big template (the campaign's CMPT entry) once campaigns and template are both
 * ready, posted by CampaignLoadCallback; the outcome goes to TemplatePreloadListenerTwo.
 */
final class TemplatePreloadCallbackTwo implements Runnable {
   final CampaignLoadCallback campaignCallback;
   final String unitId;
   final String tplId;
   final CopyOnWriteArrayList<CampaignEx> campaigns;

   TemplatePreloadCallbackTwo(CampaignLoadCallback campaignCallback, String cmptId, String tplId, CopyOnWriteArrayList<CampaignEx> campaigns) {
      this.campaignCallback = campaignCallback;
      this.unitId = campaignCallback.adapter.adUnitId;
      this.tplId = tplId;
      this.campaigns = campaigns;
   }

   @Override
   public void run() {
      this.campaignCallback.adapter.loader.preloadTemplate(this.campaignCallback.campaign.getCMPTEntryUrl(), this.campaignCallback.campaign.getendcard_url(), this.campaignCallback.adapter.requestId, this.unitId, this.tplId, new TemplatePreloadListenerTwo(this));
   }
}
