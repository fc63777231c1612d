/*
 * Decides whether a single video may play, and then opens the player for it. A plan-based pay
 * context, taken from the field or from the host, needs only a login. Otherwise the cached program
 * drives the gate: a video with no cached program plays, free programs play, and paid ones need
 * login, then a local purchase flag, VIP status or a server check. Every allowed path ends in
 * checkAndPlay, which plays a downloaded file directly and asks first when wifi is off.
 */
package com.valnovio.talrizo.module;

import android.content.DialogInterface;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.valnovio.talrizo.module.url.OutSideUrlParserActivity;
import com.valnovio.talrizo.util.ViewUtil;

import java.io.File;

class VideoPlayRunnable implements Runnable {
    final VideoBean video;
    final ControllerHost host;
    final int requestCode;
    final PayContext payContext;

    VideoPlayRunnable(VideoBean video, ControllerHost host, PayContext payContext, int requestCode) {
        this.video = video;
        this.host = host;
        this.payContext = payContext;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        // A null video does nothing; everything below assumes video is set.
        if (video == null) return;

        // Shared by every play path; the intent reads the payContext field as passed in, not the
        // resolved local below.
        final Runnable playAction = new VideoPlayerRunnable(VideoPlayRunnable.this);
        // Plays right away if the video is downloaded or wifi is on, otherwise asks first
        final Runnable checkAndPlay = new Runnable() {
            public void run() {
                File f = null;
                if (video != null) {
                    f = DownloadManager.getInstance().getVideoFile(video.getFile());
                }

                if (f != null && f.exists()) {
                    playAction.run();
                } else {
                    if (!DeviceNetworkUtils.isWiFiConnected(host.getContext())) {
                        ViewUtil.showAlert(host, "当前wifi不可用，确认要播放吗？", "播放", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int w) {
                                playAction.run();
                            }
                        }, null);
                    } else {
                        playAction.run();
                    }
                }
            }
        };

        // Resolved copy: the host's pay context fills in when none was passed, and this copy feeds
        // the plan test and the purchase check.
        PayContext payContext = this.payContext;

        if(payContext==null){
            payContext = host.getPayContext();
        }
        // A context with both a plan id and a plan item id skips the program checks, unless the
        // host activity is an OutSideUrlParserActivity, which falls through to them.
        if(payContext!=null && payContext.getPlanId()!=null && payContext.getPlanItemId()!=null && !(host.getActivity() instanceof OutSideUrlParserActivity)){
            if(!ContextManager.getInstance().isLoggedIn()){
                FlowUtil.startLogin(host, null, 188);
            }else{
                checkAndPlay.run();
            }
            // This return covers both branches, so nothing here resumes playback after login.
            return;
        }

        ProgramBean program = ProgramManager.getInstance().getCachedProgramByVideoId(video.getId());
        // A video with no cached program plays without any free, VIP or purchase check.
        if(program==null){
            checkAndPlay.run();
            return;
        }

        if (ProgramBean.isFree(program)) {
            checkAndPlay.run();
            return;
        }
        if(!ContextManager.getInstance().isLoggedIn()){
            FlowUtil.startLogin(host,null,188);
            return;
        }

        // Receives the resolved pay context, which VideoPurchaseCallback uses to choose VIP
        // payment over program payment.
        final Runnable purchaseCheck = new VideoPurchaseCheckRunnable(this, program, checkAndPlay, payContext);
        if (PaymentManager.getInstance().isProgramPurchased(program.getId())) {
            checkAndPlay.run();
        } else{
            if(ProgramBean.isVFree(program)){
                if(ContextManager.getInstance().isVip()){
                    // A VIP plays when the VIP status is valid or when offline plays remain. For
                    // example, 1 left plays, while 0 triggers an online VIP check.
                    if(ContextManager.getInstance().isVipValid() || PaymentManager.getInstance().getVideoPlayLeftCountOffline(program.getId(), video.getId())>0){
                        checkAndPlay.run();
                    }else{
                        // The indicator shows only for a BaseActivity host; the callback dismisses
                        // it under the same test.
                        if(host.getActivity() instanceof BaseActivity)((BaseActivity)host.getActivity()).showDefaultLoading();
                        ContextManager.getInstance().checkVip(host.getContext(), new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse actionResponse, ResponseBean responseBean) {
                                if(host.getActivity() instanceof BaseActivity)((BaseActivity)host.getActivity()).dismissLoading();
                                // A successful refresh rereads VIP: a user who is still VIP plays,
                                // otherwise the server purchase check decides.
                                if(ResponseBean.isSuccess(responseBean)){
                                    if(ContextManager.getInstance().isVip()){
                                        checkAndPlay.run();
                                    }else{
                                        purchaseCheck.run();
                                    }
                                }else{
                                    // On failure, a fully downloaded video gets a toast, and
                                    // anything else gets the generic network error.
                                    if(video!=null && DownloadManager.getInstance().isVideoDownloadFinished(video)){
                                        com.talrizo.core.util.ViewUtil.showToast(host.getContext(), "课程的播放授权已过期，请联网检查");
                                    }else {
                                        com.talrizo.core.util.ViewUtil.showNetworkError(host.getContext(), responseBean);
                                    }
                                }
                            }
                        });
                    }
                }else{
                    // A user who is not VIP falls to the server purchase check, like programs that
                    // are not VIP-free.
                    purchaseCheck.run();
                }
            }else{
                purchaseCheck.run();
            }
        }
    }
}
