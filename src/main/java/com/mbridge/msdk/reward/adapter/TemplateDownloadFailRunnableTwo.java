package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.tools.LogUtil;

/**
 * Reports a failed play-template download under a big template (loadType 1) on the handler
 * thread, as TemplateDownloadCallbackTwo reports a failed big template.
 */
final class TemplateDownloadFailRunnableTwo implements Runnable {
   final TemplateDownloadCallbackOne downloadCallback;
   final String tplUrl;
   final ErrorInfo error;

   TemplateDownloadFailRunnableTwo(TemplateDownloadCallbackOne downloadCallback, String tplUrl, ErrorInfo error) {
      this.downloadCallback = downloadCallback;
      this.tplUrl = tplUrl;
      this.error = error;
   }

   @Override
   public void run() {
      LogUtil.debug("RewardMVVideoAdapter", "大模板业务，播放模板下载失败 onVideoLoadFail");
      RewardMVVideoAdapter.handleLoadFailure(this.downloadCallback.adapter, this.downloadCallback.adapter.templateUnitId, this.downloadCallback.adapter.campaignId, this.downloadCallback.adapter.adInfo, this.tplUrl);
      // cleared so a campaign load finishing afterwards does not post the big-template preload
      this.downloadCallback.adapter.templateDownloaded = false;
      // the reason is rewritten only on the first reported failure
      if (this.error != null && !this.downloadCallback.adapter.failReported) {
         this.error.setReason("errorCode: 3203 errorMessage: tpl temp resource download failed");
      }

      this.downloadCallback.report = this.downloadCallback.adapter.reportFailure(this.downloadCallback.report, this.error);
   }
}
