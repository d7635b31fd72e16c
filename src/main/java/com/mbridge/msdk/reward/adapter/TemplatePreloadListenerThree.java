/*
 * Receives the big-template preload result started by TemplateDownloadSuccessRunnable, reaching
 * the adapter and report through the download callback that runnable holds. On success,
 * checkRequestState decides between handleLoadSuccess with onVideoLoadSuccess and
 * handleLoadFailure with an 880008 error. On failure it applies no ignore-check rules. It always
 * calls handleLoadFailure and tells the listener with the loader's error. The adapter's
 * successReported and failReported flags keep each kind of report to one listener call.
 */
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.error.ErrorFactory;
import com.mbridge.msdk.foundation.error.ErrorInfo;
import com.mbridge.msdk.foundation.same.report.metrics.ReportMetrics;
import com.mbridge.msdk.foundation.tools.LogUtil;
import com.mbridge.msdk.videocommon.template.TemplateDownloadTask;

final class TemplatePreloadListenerThree implements RewardResourceLoader.TemplatePreloadListener {
    final TemplateDownloadSuccessRunnable parent;

    TemplatePreloadListenerThree(TemplateDownloadSuccessRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onPreloadSuccess(String endCardUrl, String cacheTplId, String tplUrl, String unitId, String tplId, TemplateDownloadTask downLoadTemplate) {
        LogUtil.debug("HBOPTIMIZE", "模板加载成功 requestId " + unitId);
        // A successful preload still has to pass the adapter's readiness check for this template
        // kind and load type.
        if (this.parent.downloadCallback.adapter.checkRequestState(this.parent.downloadCallback.adapter.requestId, this.parent.downloadCallback.isBigTemplate, this.parent.downloadCallback.loadType)) {
            // Unlike the campaign-driven listeners, this path hands the adapter's campaignId to
            // handleLoadSuccess instead of a campaign list, since the download callback holds no
            // list.
            RewardMVVideoAdapter.handleLoadSuccess(this.parent.downloadCallback.adapter, this.parent.downloadCallback.adapter.templateUnitId, this.parent.downloadCallback.adapter.campaignId, this.parent.downloadCallback.adapter.adUnitId, this.parent.downloadCallback.adapter.adInfo);
            if (this.parent.downloadCallback.adapter.handler != null) {
                // Drops any pending message with what = 5 so it cannot run after this outcome.
                this.parent.downloadCallback.adapter.handler.removeMessages(5);
            }

            // Only the first success for the request reaches the listener.
            if (this.parent.downloadCallback.adapter.loadListener != null && !this.parent.downloadCallback.adapter.successReported) {
                this.parent.downloadCallback.adapter.successReported = true;
                // The report is only tagged with the request id when it exists. The listener may
                // receive null.
                if (this.parent.downloadCallback.report != null) {
                    this.parent.downloadCallback.report.setRequestId(this.parent.downloadCallback.adapter.requestId);
                }

                this.parent.downloadCallback.adapter.loadListener.onVideoLoadSuccess(this.parent.downloadCallback.adapter.requestId, this.parent.downloadCallback.report);
            }
        } else {
            // The parent runnable's requestId is passed as the last argument here.
            RewardMVVideoAdapter.handleLoadFailure(this.parent.downloadCallback.adapter, tplUrl, this.parent.downloadCallback.adapter.campaignId, this.parent.downloadCallback.adapter.adInfo, this.parent.requestId);
            if (this.parent.downloadCallback.adapter.handler != null) {
                this.parent.downloadCallback.adapter.handler.removeMessages(5);
            }

            if (this.parent.downloadCallback.adapter.loadListener != null && !this.parent.downloadCallback.adapter.failReported) {
                this.parent.downloadCallback.adapter.failReported = true;
                // Readiness failed after a good preload, so a new error with code 880008 is built.
                ErrorInfo error = ErrorFactory.create(880008, "errorCode: 3505 errorMessage: tpl temp preload success but isReady false");
                // Created on demand and kept on the download callback, so later users of that
                // callback see the same object.
                if (this.parent.downloadCallback.report == null) {
                    this.parent.downloadCallback.report = new ReportMetrics();
                }

                this.parent.downloadCallback.report.setRequestId(this.parent.downloadCallback.adapter.requestId);
                this.parent.downloadCallback.report.setError(error);
                this.parent.downloadCallback.adapter.loadListener.onVideoLoadFail(this.parent.downloadCallback.adapter.campaignId, error, this.parent.downloadCallback.report);
                LogUtil.debug("RewardMVVideoAdapter", "大模板业务，大模板预加载成功 isReady false  onVideoLoadFail");
            }
        }

    }

    @Override
    public void onPreloadFail(String endCardUrl, String cacheTplId, String tplUrl, TemplateDownloadTask downLoadTemplate, ErrorInfo error) {
        LogUtil.debug("RewardMVVideoAdapter", "大模板业务，大模板预加载失败");
        LogUtil.info("HBOPTIMIZE", "模板加载失败 requestId " + cacheTplId);
        // The download path has no ignore-check rules here, so every preload failure reaches
        // handleLoadFailure.
        RewardMVVideoAdapter.handleLoadFailure(this.parent.downloadCallback.adapter, this.parent.unitId, this.parent.downloadCallback.adapter.campaignId, this.parent.downloadCallback.adapter.adInfo, cacheTplId);
        if (this.parent.downloadCallback.adapter.handler != null) {
            this.parent.downloadCallback.adapter.handler.removeMessages(5);
        }

        // Only the first failure is passed on to the listener.
        if (this.parent.downloadCallback.adapter.loadListener != null && !this.parent.downloadCallback.adapter.failReported) {
            this.parent.downloadCallback.adapter.failReported = true;
            if (this.parent.downloadCallback.report == null) {
                this.parent.downloadCallback.report = new ReportMetrics();
            }

            this.parent.downloadCallback.report.setRequestId(this.parent.downloadCallback.adapter.requestId);
            // The loader's error is stored as given, which may be null.
            this.parent.downloadCallback.report.setError(error);
            this.parent.downloadCallback.adapter.loadListener.onVideoLoadFail(this.parent.downloadCallback.adapter.campaignId, error, this.parent.downloadCallback.report);
            LogUtil.debug("RewardMVVideoAdapter", "大模板业务，大模板预加载失败 onVideoLoadFail");
        }

    }
}
