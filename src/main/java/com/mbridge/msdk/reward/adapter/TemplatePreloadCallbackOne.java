/*
 * Starts, on the loader's pool, the preload of the first campaign's play template, passing the
 * adapter's request id as the cache id.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Preloads the play template of a loaded campaign (not big template); the outcome goes to
 * TemplatePreloadListenerOne.
 */
final class TemplatePreloadCallbackOne implements Runnable {
   final CampaignLoadCallback campaignCallback;
   final CampaignEx campaign;
   /**
    * unitId and tplId go straight to preloadTemplate, which hands them back to the success
    * listener.
    */
   final String unitId;
   final String tplId;
   final CopyOnWriteArrayList<CampaignEx> campaigns;

   TemplatePreloadCallbackOne(CampaignLoadCallback campaignCallback, CampaignEx campaign, String unitId, String tplId, String cmptId, CopyOnWriteArrayList<CampaignEx> campaigns) {
      this.campaignCallback = campaignCallback;
      this.campaign = campaign;
      this.unitId = unitId;
      this.tplId = tplId;
      this.campaigns = campaigns;
   }

   @Override
   public void run() {
      // Precondition: the campaign has a template mode; a null one throws NullPointerException
      // here. The request id is read when this runs, not when it is built, so a later load()
      // changes it.
      this.campaignCallback.adapter.loader.preloadTemplate(this.campaign.getRewardTemplateMode().getTemplateUrl(), this.campaign.getendcard_url(), this.campaignCallback.adapter.requestId, this.unitId, this.tplId, new TemplatePreloadListenerOne(this));
   }
}
