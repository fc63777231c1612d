/*
 * Decides whether a daily program entry may play, and then opens the player for it. run() takes
 * the program from the cache and walks a gate: previews play at once, pre-online programs need
 * VIP, and free ones play. Other programs require login, then a local purchase flag, VIP status or
 * a server check. Every allowed path ends in checkAndPlay, which plays a downloaded file directly
 * and asks first when wifi is off.
 */
package com.valnovio.talrizo.module;

import android.content.DialogInterface;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ControllerHost;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramDailyBean;
import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.download.DownloadManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.video.VideoManager;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.valnovio.talrizo.util.ViewUtil;

import java.io.File;

class ProgramPlayRunnable implements Runnable {
    final ProgramDailyBean programDaily;
    final ControllerHost host;
    final boolean isPreview;
    final PayContext payContext;
    /**
     * Passed to startActivityForResult so that the host can recognize the player's result.
     */
    final int requestCode;

    ProgramPlayRunnable(final ProgramDailyBean programDaily, ControllerHost host, boolean isPreview, PayContext payContext, int requestCode) {
        this.programDaily = programDaily;
        this.host = host;
        this.isPreview = isPreview;
        this.payContext = payContext;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        // A program that is not in the cache aborts silently, and no fetch is attempted here.
        final ProgramBean program = ProgramManager.getInstance().getCachedProgram(programDaily.getProgramId());
        if(program==null)return;

        // Shared by every play path; the intent carries this runnable's daily entry, preview flag
        // and pay context.
        final Runnable playAction = new ProgramVideoPlayerRunnable(ProgramPlayRunnable.this);
        // Plays right away if the video is downloaded or wifi is on, otherwise asks first
        final Runnable checkAndPlay = new Runnable() {
            public void run() {
                File f = null;
                // The local file is found from the cached video's file value; with no cached
                // video, f stays null and the wifi branch is taken.
                VideoBean video = VideoManager.getInstance().getCachedVideo(programDaily.getVideoId());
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

        // Previews skip every VIP, login and purchase check.
        if (isPreview) {
            checkAndPlay.run();
            return;
        }

        // This is checked before isFree, so even a free pre-online program is blocked for users
        // who are not VIP.
        if (ProgramBean.isPreOnline(program) && !ContextManager.getInstance().isVip()) {
            ViewUtil.showVipEarlyKnownPrompt(host, null);
            return;
        }

        if (ProgramBean.isFree(program)) {
            checkAndPlay.run();
            return;
        }
        // A logged-out user is sent to login here, and this code does not resume playback
        // afterwards.
        if(!ContextManager.getInstance().isLoggedIn()){
            FlowUtil.startLogin(host,null,188);
            return;
        }

        // Built up front, but run only on the branches that need a server purchase check.
        final Runnable purchaseCheck = new ProgramPurchaseCheckRunnable(this, program, checkAndPlay);
        if (PaymentManager.getInstance().isProgramPurchased(program.getId())) {
            checkAndPlay.run();
        } else{
            if(ProgramBean.isVFree(program)){
                if(ContextManager.getInstance().isVip()){
                    // A VIP plays when the VIP status is still valid or when offline plays remain
                    // for this video. For example, 1 play left plays, while 0 triggers an online
                    // VIP check.
                    if(ContextManager.getInstance().isVipValid() || PaymentManager.getInstance().getVideoPlayLeftCountOffline(program.getId(), programDaily.getVideoId())>0){
                        checkAndPlay.run();
                    }else{
                        // The indicator shows only for a BaseActivity host, and the callback
                        // dismisses it under the same test.
                        if(host.getActivity() instanceof BaseActivity)((BaseActivity)host.getActivity()).showDefaultLoading();
                        ContextManager.getInstance().checkVip(host.getContext(), new ActionTask.ResultCallback<ResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse actionResponse, ResponseBean responseBean) {
                                if(host.getActivity() instanceof BaseActivity)((BaseActivity)host.getActivity()).dismissLoading();
                                // After a successful refresh the VIP flag is read again: a user
                                // who is still VIP plays, otherwise the purchase check decides.
                                if(ResponseBean.isSuccess(responseBean)){
                                    if(ContextManager.getInstance().isVip()){
                                        checkAndPlay.run();
                                    }else{
                                        purchaseCheck.run();
                                    }
                                }else{
                                    // On failure, a fully downloaded video gets a toast instead of
                                    // the generic network error.
                                    VideoBean video = VideoManager.getInstance().getCachedVideo(programDaily.getVideoId());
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
                    // A user who is not VIP, on a VIP-free program, goes to the server purchase
                    // check like any other unpurchased program.
                    purchaseCheck.run();
                }
            }else{
                purchaseCheck.run();
            }
        }
    }
}
