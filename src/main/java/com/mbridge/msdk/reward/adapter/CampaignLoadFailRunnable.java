/*
 * Runs the failure path of a campaign resource load: it logs, records the failure with the
 * adapter's ids, then hands the loader's error, unchanged, to the adapter's shared reportFailure.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.tools.LogUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reports a failed campaign resource load on the handler thread.
 */
final class CampaignLoadFailRunnable implements Runnable {
   final CampaignLoadCallback campaignCallback;
   final CopyOnWriteArrayList<CampaignEx> campaigns;
   final ErrorInfo error;

   CampaignLoadFailRunnable(CampaignLoadCallback campaignCallback, CopyOnWriteArrayList<CampaignEx> campaigns, ErrorInfo error) {
      this.campaignCallback = campaignCallback;
      this.campaigns = campaigns;
      this.error = error;
   }

   @Override
   public void run() {
      LogUtil.debug("RewardMVVideoAdapter", "Campaign 下载失败 onVideoLoadFail");
      // Only logs; the template unit id goes where the template-failure runnables pass the
      // template URL.
      RewardMVVideoAdapter.handleLoadFailure(this.campaignCallback.adapter, this.campaignCallback.adapter.templateUnitId, this.campaignCallback.adapter.campaignId, this.campaignCallback.adapter.adInfo, this.campaignCallback.adapter.requestId);
      // The returned report is stored back on the callback; reportFailure creates one only when
      // this is the first failure the listener hears, otherwise it returns the given report,
      // possibly null.
      this.campaignCallback.report = this.campaignCallback.adapter.reportFailure(this.campaignCallback.report, this.error);
   }
}
