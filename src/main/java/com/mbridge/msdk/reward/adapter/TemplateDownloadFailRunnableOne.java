/*
 * Handles a failed play-template download outside the big-template case: it logs, records the
 * failure with the template URL as its id, and passes the error to the adapter's reportFailure,
 * which tells the listener only if no failure was reported yet.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.tools.LogUtil;

/**
 * Reports a failed play-template download (not big template) on the handler thread; the error
 * already carries reason 3202.
 */
final class TemplateDownloadFailRunnableOne implements Runnable {
   final TemplateDownloadCallbackOne downloadCallback;
   final String tplUrl;
   final ErrorInfo error;

   TemplateDownloadFailRunnableOne(TemplateDownloadCallbackOne downloadCallback, String tplUrl, ErrorInfo error) {
      this.downloadCallback = downloadCallback;
      this.tplUrl = tplUrl;
      this.error = error;
   }

   @Override
   public void run() {
      LogUtil.debug("RewardMVVideoAdapter", "播放模板下载失败 onVideoLoadFail");
      RewardMVVideoAdapter.handleLoadFailure(this.downloadCallback.adapter, this.tplUrl, this.downloadCallback.adapter.campaignId, this.downloadCallback.adapter.adInfo, this.downloadCallback.adapter.requestId);
      // Unlike the big-template runnable, the reason is left as it is and templateDownloaded is
      // not touched.
      this.downloadCallback.report = this.downloadCallback.adapter.reportFailure(this.downloadCallback.report, this.error);
   }
}
