package com.mbridge.msdk.reward.adapter;

/**
 * Preloads the downloaded big template once campaigns and template are both ready, posted by
 * TemplateDownloadCallbackTwo; the outcome goes to TemplatePreloadListenerThree.
 */
final class TemplateDownloadSuccessRunnable implements Runnable {
   final TemplateDownloadCallbackTwo downloadCallback;
   final String tplUrl;
   final String endCardUrl;
   final String cacheTplId;
   final String unitId;
   final String requestId;

   TemplateDownloadSuccessRunnable(TemplateDownloadCallbackTwo downloadCallback, String tplUrl, String endCardUrl, String cacheTplId) {
      this.downloadCallback = downloadCallback;
      this.tplUrl = tplUrl;
      this.endCardUrl = endCardUrl;
      this.cacheTplId = cacheTplId;
      this.unitId = downloadCallback.adapter.adUnitId;
      this.requestId = downloadCallback.adapter.requestId;
   }

   @Override
   public void run() {
      this.downloadCallback.adapter.loader.preloadTemplate(this.tplUrl, this.endCardUrl, this.cacheTplId, this.requestId, this.tplUrl, new TemplatePreloadListenerThree(this));
   }
}
