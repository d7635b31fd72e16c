package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.error.ErrorFactory;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetrics;
import com.mbridge.msdk.foundation.tools.LogUtil;
import com.mbridge.msdk.videocommon.template.TemplateDownloadTask;

/**
 * Outcome of the big-template preload started from TemplateDownloadSuccessRunnable. Uses the same
 * shared success and failure flags as the other callbacks.
 */
final class TemplatePreloadListenerThree implements RewardResourceLoader.TemplatePreloadListener {
    final TemplateDownloadSuccessRunnable parent;

    TemplatePreloadListenerThree(TemplateDownloadSuccessRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onPreloadSuccess(String endCardUrl, String cacheTplId, String tplUrl, String unitId, String tplId, TemplateDownloadTask downLoadTemplate) {
        LogUtil.debug("HBOPTIMIZE", "模板加载成功 requestId " + unitId);
        // readiness is checked again after the preload; a finished preload can still yield failure
        // 3505
        if (this.parent.campaignCallback.adapter.checkRequestState(this.parent.campaignCallback.adapter.requestId, this.parent.campaignCallback.isBigTemplate, this.parent.campaignCallback.loadType)) {
            RewardMVVideoAdapter.handleLoadSuccess(this.parent.campaignCallback.adapter, this.parent.campaignCallback.adapter.templateUnitId, this.parent.campaignCallback.adapter.campaignId, this.parent.campaignCallback.adapter.adUnitId, this.parent.campaignCallback.adapter.adInfo);
            if (this.parent.campaignCallback.adapter.handler != null) {
                // clears queued what-5 messages now that an outcome exists
                this.parent.campaignCallback.adapter.handler.removeMessages(5);
            }

            // successReported is shared, so only the first success across all callbacks reaches
            // the listener
            if (this.parent.campaignCallback.adapter.loadListener != null && !this.parent.campaignCallback.adapter.successReported) {
                this.parent.campaignCallback.adapter.successReported = true;
                if (this.parent.campaignCallback.report != null) {
                    this.parent.campaignCallback.report.setRequestId(this.parent.campaignCallback.adapter.requestId);
                }

                this.parent.campaignCallback.adapter.loadListener.onVideoLoadSuccess(this.parent.campaignCallback.adapter.requestId, this.parent.campaignCallback.report);
            }
        } else {
            RewardMVVideoAdapter.handleLoadFailure(this.parent.campaignCallback.adapter, tplUrl, this.parent.campaignCallback.adapter.campaignId, this.parent.campaignCallback.adapter.adInfo, this.parent.requestId);
            if (this.parent.campaignCallback.adapter.handler != null) {
                this.parent.campaignCallback.adapter.handler.removeMessages(5);
            }

            // failReported is shared, so only the first failure across all callbacks reaches the
            // listener
            if (this.parent.campaignCallback.adapter.loadListener != null && !this.parent.campaignCallback.adapter.failReported) {
                this.parent.campaignCallback.adapter.failReported = true;
                ErrorInfo error = ErrorFactory.create(880008, "errorCode: 3505 errorMessage: tpl temp preload success but isReady false");
                // the report may be null here and is created lazily; later failures reuse it
                if (this.parent.campaignCallback.report == null) {
                    this.parent.campaignCallback.report = new ReportMetrics();
                }

                this.parent.campaignCallback.report.setRequestId(this.parent.campaignCallback.adapter.requestId);
                this.parent.campaignCallback.report.setError(error);
                this.parent.campaignCallback.adapter.loadListener.onVideoLoadFail(this.parent.campaignCallback.adapter.campaignId, error, this.parent.campaignCallback.report);
                LogUtil.debug("RewardMVVideoAdapter", "大模板业务，大模板预加载成功 isReady false  onVideoLoadFail");
            }
        }

    }

    @Override
    public void onPreloadFail(String endCardUrl, String cacheTplId, String tplUrl, TemplateDownloadTask downLoadTemplate, ErrorInfo error) {
        LogUtil.debug("RewardMVVideoAdapter", "大模板业务，大模板预加载失败");
        LogUtil.info("HBOPTIMIZE", "模板加载失败 requestId " + cacheTplId);
        RewardMVVideoAdapter.handleLoadFailure(this.parent.campaignCallback.adapter, this.parent.unitId, this.parent.campaignCallback.adapter.campaignId, this.parent.campaignCallback.adapter.adInfo, cacheTplId);
        if (this.parent.campaignCallback.adapter.handler != null) {
            this.parent.campaignCallback.adapter.handler.removeMessages(5);
        }

        if (this.parent.campaignCallback.adapter.loadListener != null && !this.parent.campaignCallback.adapter.failReported) {
            this.parent.campaignCallback.adapter.failReported = true;
            if (this.parent.campaignCallback.report == null) {
                this.parent.campaignCallback.report = new ReportMetrics();
            }

            this.parent.campaignCallback.report.setRequestId(this.parent.campaignCallback.adapter.requestId);
            this.parent.campaignCallback.report.setError(error);
            this.parent.campaignCallback.adapter.loadListener.onVideoLoadFail(this.parent.campaignCallback.adapter.campaignId, error, this.parent.campaignCallback.report);
            LogUtil.debug("RewardMVVideoAdapter", "大模板业务，大模板预加载失败 onVideoLoadFail");
        }

    }
}
