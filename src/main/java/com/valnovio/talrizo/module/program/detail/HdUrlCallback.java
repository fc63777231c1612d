/*
 * Last step of the download chain: it receives the HD URL lookup for the video. When the response
 * carries a non-blank string, it queues the video in DownloadManager and points the activity's
 * download listener and status at the new job. It reaches the activity and video through the
 * queryRunnable, wifiRunnable, storageListener and downloadRunnable references built by the
 * earlier steps.
 */
package com.valnovio.talrizo.module.program.detail;

import com.talrizo.core.bean.response.VideoUrlResponseBean;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.download.DownloadTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;

class HdUrlCallback implements ActionTask.ResultCallback<VideoUrlResponseBean> {
            final QueryHdUrlRunnable queryRunnable;
            HdUrlCallback(QueryHdUrlRunnable queryRunnable) {
                this.queryRunnable = queryRunnable;
            }

            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, VideoUrlResponseBean hdBean) {
                // A null bean, null data or whitespace-only data counts as failure and shows a
                // network error instead.
                if (hdBean != null && hdBean.getData() != null && hdBean.getData().trim().length() > 0) {
                    // Detaches the activity's current listener from its job first, so that job's
                    // callbacks stop reaching a listener that is about to be replaced. A null
                    // listener skips the lookup.
                    DownloadTask job = queryRunnable.wifiRunnable.storageListener.downloadRunnable.detailActivity.downloadListener != null ? DownloadManager.getInstance().getDownloadJob(queryRunnable.wifiRunnable.storageListener.downloadRunnable.detailActivity.downloadListener.url) : null;
                    if (job != null) {
                        job.removeListener(queryRunnable.wifiRunnable.storageListener.downloadRunnable.detailActivity.downloadListener);
                    }
                    // The new listener is keyed by the video's file name, which
                    // VideoDownloadListener callbacks and reloadCurrent compare against.
                    queryRunnable.wifiRunnable.storageListener.downloadRunnable.detailActivity.downloadListener = queryRunnable.wifiRunnable.storageListener.downloadRunnable.detailActivity.new VideoDownloadListener(queryRunnable.wifiRunnable.storageListener.downloadRunnable.video.getFile());
                    // Attaching right after starting lets this job's start and progress callbacks
                    // reach the new listener.
                    DownloadManager.getInstance().startDownloadVideo(queryRunnable.wifiRunnable.storageListener.downloadRunnable.video).addListener(queryRunnable.wifiRunnable.storageListener.downloadRunnable.detailActivity.downloadListener);
                    ViewUtil.showToast(queryRunnable.wifiRunnable.storageListener.downloadRunnable.detailActivity.getActivity(), R.string.join_download_queue);
                    // Shows the waiting state until the listener's start or progress callback
                    // switches it to the in-progress view.
                    queryRunnable.wifiRunnable.storageListener.downloadRunnable.detailActivity.downloadStatus.show(queryRunnable.wifiRunnable.storageListener.downloadRunnable.detailActivity.downloadStatus.waiting);
                } else {
                    ViewUtil.showNetworkError(queryRunnable.wifiRunnable.storageListener.downloadRunnable.detailActivity.getContext(), null);
                }

            }
        }
