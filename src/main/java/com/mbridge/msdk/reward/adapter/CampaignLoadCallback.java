/*
 * Handles the result of loading campaigns for one reward video request, and decides what to post
 * on the adapter's handler next. For big templates it posts a TemplatePreloadCallbackTwo, but only
 * once the template download has also finished. hasPosted, checked again under the adapter's lock,
 * lets only one of this class and the template download callback post that preload. For other
 * templates it walks the campaigns and either posts a template preload or reports success or
 * failure straight away, based on checkRequestState. The adapter's successReported and
 * failReported flags keep loadListener from being notified twice.
 */
package com.mbridge.msdk.reward.adapter;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.ErrorFactory;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetrics;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetricsManager;
import com.mbridge.msdk.foundation.tools.LogUtil;

import java.util.concurrent.CopyOnWriteArrayList;

final class CampaignLoadCallback implements RewardResourceLoader.CampaignLoadListener {
   final RewardMVVideoAdapter adapter;
   final CampaignEx campaign;
   final boolean isBigTemplate;
   final int loadType;
   /**
    * Taken from ReportMetricsManager by the campaign's local request id when the callback is
    * built, so it may be null. The failure paths create a fresh one when it is absent.
    */
   ReportMetrics report;

   CampaignLoadCallback(RewardMVVideoAdapter adapter, CampaignEx campaign, boolean isBigTemplate, int loadType) {
      this.adapter = adapter;
      this.campaign = campaign;
      this.isBigTemplate = isBigTemplate;
      this.loadType = loadType;
      this.report = ReportMetricsManager.getInstance().getMetricsMap().get(campaign.getLocalRequestId());
   }

   @Override
   public void onCampaignsLoaded(String unitId, String tplId, String cmptId, CopyOnWriteArrayList<CampaignEx> campaigns) {
      // Set before any branch so that TemplateDownloadCallbackTwo, reading it after its own
      // download, can see that campaigns are ready and post the preload itself.
      this.adapter.campaignLoaded = true;
      if (this.isBigTemplate) {
         // The unlocked test only skips the lock when nothing can be posted. It is repeated inside
         // the lock.
         if (this.adapter.templateDownloaded && !this.adapter.hasPosted && this.adapter.handler != null) {
            // post the preload only once, after both campaigns and template are ready
            synchronized(this.adapter.lock) {
               // Two threads can both pass the unlocked test; only the one that flips hasPosted
               // goes on to post.
               if (this.adapter.hasPosted) {
                  return;
               }

               this.adapter.hasPosted = true;
            }

            this.adapter.handler.post(new TemplatePreloadCallbackTwo(this, cmptId, tplId, campaigns));
         }
      } else {
         // Each campaign is handled on its own, so one load can post several preloads or reach the
         // report branches more than once. The adapter flags keep the listener call to the first
         // time.
         for (CampaignEx data : campaigns) {
            // A preload is posted only for a non-null campaign whose template URL is non-empty and
            // lacks "cmpt=1", and only while a handler exists. Every other campaign falls through
            // to the readiness check below.
            if (data != null && data.getRewardTemplateMode() != null && !TextUtils.isEmpty(data.getRewardTemplateMode().getTemplateUrl()) && !data.getRewardTemplateMode().getTemplateUrl().contains("cmpt=1") && this.adapter.handler != null) {
               this.adapter.handler.post(new TemplatePreloadCallbackOne(this, data, unitId, tplId, cmptId, campaigns));
            } else if (!this.adapter.checkRequestState(this.adapter.requestId, this.isBigTemplate, this.loadType)) {
               // With no template to preload and checkRequestState false, the load fails with
               // error 880015.
               RewardMVVideoAdapter.handleLoadFailure(this.adapter, tplId, this.adapter.campaignId, this.adapter.adInfo, cmptId);
               if (this.adapter.handler != null) {
                  // Drops any pending message with what = 5 so it cannot run after this outcome
                  // has been decided.
                  this.adapter.handler.removeMessages(5);
               }

               if (this.adapter.loadListener != null && !this.adapter.failReported) {
                  this.adapter.failReported = true;
                  ErrorInfo error = ErrorFactory.create(880015, "errorCode: 3503 errorMessage: have no temp but isReady false");
                  // No metrics were registered for this request, so a fresh report carries the
                  // request id and error to the listener.
                  if (this.report == null) {
                     this.report = new ReportMetrics();
                  }

                  this.report.setRequestId(this.adapter.requestId);
                  this.report.setError(error);
                  this.adapter.loadListener.onVideoLoadFail(this.adapter.requestId, error, this.report);
                  LogUtil.debug("RewardMVVideoAdapter", "Campaign 下载成功： 非大模板，不存在播放模板,isReay false onVideoLoadFail");
               }
            } else {
               RewardMVVideoAdapter.handleLoadSuccess(this.adapter, this.adapter.templateUnitId, campaigns, this.adapter.adUnitId, this.adapter.adInfo);
               if (this.adapter.handler != null) {
                  this.adapter.handler.removeMessages(5);
               }

               if (this.adapter.loadListener != null && !this.adapter.successReported) {
                  this.adapter.successReported = true;
                  // On success no report is created, and the listener may receive null.
                  if (this.report != null) {
                     this.report.setRequestId(this.adapter.requestId);
                  }

                  this.adapter.loadListener.onVideoLoadSuccess(this.adapter.requestId, this.report);
               }
            }
         }
      }

   }

   @Override
   public void onCampaignsLoadFail(CopyOnWriteArrayList<CampaignEx> campaigns, ErrorInfo error) {
      // Cleared so that a later template download success will not post a preload for campaigns
      // that failed.
      this.adapter.campaignLoaded = false;
      // Without both a listener and a handler the failure is dropped silently. Otherwise it is
      // handed to CampaignLoadFailRunnable on the handler thread.
      if (this.adapter.loadListener != null && this.adapter.handler != null) {
         this.adapter.handler.post(new CampaignLoadFailRunnable(this, campaigns, error));
      }

   }
}
