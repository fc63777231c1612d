/*
 * Runs the overlay for a time-limited preview of a program's video inside VideoPlayerActivity. The
 * overlay has a seek bar and remaining-time label capped at maxPreviewTime, top and bottom panels
 * that toggle on tap, and a prompt bar and buy button that lead to login or VIP payment. Playback
 * progress arrives through onPlayProgressChange, which updates the bar and calls the activity's
 * onCompleted once the limit is reached. Panel changes go through pannelHandler messages 1 to 4;
 * showPannel and hidePannel each cancel the opposite pending messages before enqueueing their own.
 * A successful purchase gives the host result code 11 and finishes it.
 */
package com.valnovio.talrizo.module.player.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.EventLogger;
import com.talrizo.mediaplayer.view.VideoView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

public class PreviewFragment extends VideoBaseForgroundFragment {
    ProgramBean program;

    /**
     * Set by showPannel and cleared by hidePannel. It is also cleared when a queued hide message
     * runs, so the delayed hide from showPannel resets it too. The touch listener reads it to
     * choose between show and hide.
     */
    private boolean pannelVisible;

    /**
     * Only the program id goes into the arguments. The bean is fetched later from ProgramManager's
     * cache, so the program must be cached when init runs.
     */
    public static final PreviewFragment build(ProgramBean program) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = BundleBuilder.create().putInt("KEY_I_PROGRAM_ID", program.getId()).getBundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    public PreviewFragment() {
    }

    /**
     * Preview limit in milliseconds (300000 = 5 minutes), used both for clamping seeks and for
     * capping progress.
     */
    private int maxPreviewTime = 300000;


    /**
     * Casts the host unconditionally, so this fragment must be attached to a VideoPlayerActivity.
     */
    private VideoView getVideoView() {
        VideoPlayerActivity context = (VideoPlayerActivity) this.getActivity();
        return context.getVideoView();
    }

    private void seek(int millsec) {
        VideoView vv = getVideoView();
        if (vv != null) {
            // Clamps to [0, maxPreviewTime]: -500 becomes 0 and 400000 becomes 300000.
            millsec = Math.min(maxPreviewTime, Math.max(0, millsec));
            vv.seekTo(millsec);
        }
    }

    public void hidePannel(boolean animate) {
        pannelVisible = false;

        // Dropping pending show messages keeps an already queued show from undoing this hide.
        pannelHandler.removeMessages(2);
        pannelHandler.removeMessages(1);

        if (animate) {
            pannelHandler.sendEmptyMessage(4);
        } else {
            pannelHandler.sendEmptyMessage(3);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Reads the same key that build writes. If the cache has no such program, the host is
        // closed before any listener is installed.
        int programId = savedInstanceState.getInt("KEY_I_PROGRAM_ID");
        program = ProgramManager.getInstance().getCachedProgram(programId);
        if (program == null) {
            getActivity().finish();
            return;
        }

        findViewById(R.id.promptAction).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Owning the program or holding a valid VIP counts as access, so the
                        // button just returns 11 to the caller and closes the player.
                        boolean purchased = PaymentManager.getInstance().isProgramPurchased(program.getId()) || ContextManager.getInstance().isVipValid();
                        if (purchased) {
                            Activity activity = getActivity();
                            activity.setResult(11);
                            activity.finish();
                        } else {
                            EventLogger.logEvent("click_program_preview_video_buy");
                            // Login uses request 1002, and onActivityResult turns a successful
                            // login into VIP payment with request 1001.
                            if (!ContextManager.getInstance().isLoggedIn()) {
                                FlowUtil.startLogin(AppUtil.getIContext(PreviewFragment.this.getContext()), null, 1002);
                            } else {
                                FlowUtil.startVipPay(getHostInterface(), ((BaseActivity) getActivity()).getPayContext(), 1001);
                            }
                        }
                    }
                });
        findViewById(R.id.vipBuy).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ContextManager.getInstance().isVipValid()) {
                            EventLogger.logEvent("click_program_preview_video_buy");
                            if (!ContextManager.getInstance().isLoggedIn()) {
                                FlowUtil.startLogin(AppUtil.getIContext(PreviewFragment.this.getContext()), null, 1002);
                            } else {
                                FlowUtil.startVipPay(getHostInterface(), ((BaseActivity) getActivity()).getPayContext(), 1001);
                            }
                        }
                    }
                });

        // Shows the panel at once with no auto-hide. The 7000 ms post below hides it with
        // animation and slides the prompt bar away, swallowing any exception.
        showPannel(false, false);

        MainThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                try {
                    hidePannel(true);
                    hidePromptBar();
                } catch (Exception e) {

                }
            }
        }, 7000);

        ((TextView) findViewById(R.id.title)).setText(program.getTitle());

        // Consumes every single-pointer event, but only ACTION_DOWN toggles the panel.
        // Multi-pointer events return false and pass on.
        getView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int c = motionEvent.getPointerCount();
                if (c == 1) {
                    int action = motionEvent.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        if (pannelVisible) {
                            hidePannel(true);
                        } else {
                            showPannel(true, true);
                        }
                    }


                    return true;
                }
                return false;
            }
        });

        ((SeekBar) findViewById(R.id.previewSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only drags by the user seek. The setProgress calls from onPlayProgressChange
                // arrive with fromUser false, so progress updates never trigger a seek.
                if (b) {
                    seek(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Request 1001 is payment: on RESULT_OK the host returns 11 and finishes. Request 1002 is
     * login: on RESULT_OK payment starts next. Cancelled results are ignored, and other codes go
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                Activity activity = getActivity();
                activity.setResult(11);
                activity.finish();
            }
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                FlowUtil.startVipPay(getHostInterface(), ((BaseActivity) getActivity()).getPayContext(), 1001);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_preview, container, false);

    }

    public void onPlayProgressChange(final int duration, final int progress) {
        // 切换主线程执行
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Example: a 1,200,000 ms video at progress 60,000 gets a bar max of 300,000
                    // and a label of 240,000 ms, shown as 04:00.
                    int previewDuration = Math.min(duration, maxPreviewTime);

                    if (isResumed()) {
                        SeekBar seekBar = (SeekBar) findViewById(R.id.previewSeekBar);
                        seekBar.setMax(previewDuration);
                        seekBar.setProgress(progress);

                        ((TextView) findViewById(R.id.previewLeftTime)).setText(DateFormat.format("mm:ss", previewDuration - progress));
                    }

                    // Runs even when the fragment is not resumed. It ends the preview at the limit
                    // or at the end of a shorter video, so a 120,000 ms video stops at progress
                    // 120,000.
                    if (progress >= previewDuration) {
                        VideoPlayerActivity context = (VideoPlayerActivity) getActivity();
                        context.onCompleted();
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the button and prompt texts each time the fragment starts, so purchase or VIP
        // changes show up on return.
        reloadUiIfReady();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        View vipBuy = findViewById(R.id.vipBuy);
        TextView vipBuyText = (TextView) findViewById(R.id.buyText);
        View promptBar = findViewById(R.id.promptBar);
        TextView promptPre = (TextView) promptBar.findViewById(R.id.promptPre);
        TextView promptAction = (TextView) promptBar.findViewById(R.id.promptAction);
        // Both views are made visible first because one branch below hides them, and a later
        // reload in another state has to bring them back.
        vipBuy.setVisibility(View.VISIBLE);
        promptBar.setVisibility(View.VISIBLE);
        // A purchase takes precedence over VIP status. A valid VIP gets the disabled member-only
        // label only when ProgramBean.isVFree accepts the program; otherwise the button and prompt
        // are removed. Everyone else sees an enabled buy-membership offer.
        if (PaymentManager.getInstance().isProgramPurchased(program.getId())) {
            vipBuy.setEnabled(false);
            vipBuyText.setText("已购买");

            promptPre.setText("您已经购买该训练，可预览前5分钟或直接");
            promptAction.setText("加入训练");
        } else {
            if (ContextManager.getInstance().isVipValid() && ProgramBean.isVFree(program)) {
                vipBuy.setEnabled(false);
                vipBuyText.setText("会员专享");

                promptPre.setText("该训练属会员专享训练，您可直接享受会员特权，添加其到训练计划中");
                promptAction.setText("开始训练");
            } else if (ContextManager.getInstance().isVipValid()) {
                vipBuy.setVisibility(View.GONE);
                promptBar.setVisibility(View.GONE);
            } else {
                vipBuy.setEnabled(true);
                vipBuyText.setText("购买会员");

                promptPre.setText("该训练属于会员专享训练，您可免费预览前5分钟，或立即");
                promptAction.setText("购买会员");
            }
        }

    }

    public void hidePromptBar() {
        final View promptBar = findViewById(R.id.promptBar);
        // Slides the bar down by its own height with an accelerating curve; nothing in this class
        // slides it back.
        promptBar.animate().translationY(promptBar.getHeight()).setInterpolator(new AccelerateInterpolator(2)).start();
    }

    public void showPannel(boolean animate, boolean hide4S) {
        pannelVisible = true;
        pannelHandler.removeMessages(4);
        pannelHandler.removeMessages(3);
        // Message 2 is the animated show and 1 is the instant one. With hide4S set, the matching
        // hide (4 or 3) follows after 4000 ms, unless a later showPannel cancels it.
        pannelHandler.sendEmptyMessage(animate ? 2 : 1);

        if (hide4S) {
            pannelHandler.sendEmptyMessageDelayed(animate ? 4 : 3, 4000);
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * fragment. Message codes are 1 show now, 2 show animated, 3 hide now and 4 hide animated;
     * exceptions are swallowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler pannelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                View topFrame = findViewById(R.id.topFrame);
                View topFrameBackground = findViewById(R.id.topFrameBackground);
                View bottomFrame = findViewById(R.id.bottomFrame);
                View bottomFrameBackground = findViewById(R.id.bottomFrameBackground);
                switch (msg.what) {
                    case 1:
                        // 直接显示
                        topFrame.setTranslationY(0);
                        bottomFrame.setTranslationY(0);

                        topFrameBackground.setAlpha(1);
                        bottomFrameBackground.setAlpha(1);
                        break;
                    case 2:
                        // 动画显示
                        topFrame.animate().translationY(0).start();
                        bottomFrame.animate().translationY(0).start();

                        topFrameBackground.animate().alpha(1).setInterpolator(new AccelerateInterpolator(2)).start();
                        bottomFrameBackground.animate().alpha(1).setInterpolator(new AccelerateInterpolator(2)).start();
                        break;
                    case 3:
                        // 直接隐藏
                        pannelVisible = false;
                        // Hiding moves the top frame up and the bottom frame down by their own
                        // heights and fades the backgrounds to 0. Showing restores translation 0
                        // and alpha 1.
                        topFrame.setTranslationY(-topFrame.getHeight());
                        bottomFrame.setTranslationY(bottomFrame.getHeight());

                        topFrameBackground.setAlpha(0);
                        bottomFrameBackground.setAlpha(0);
                        break;
                    case 4:
                        // 动画隐藏
                        pannelVisible = false;
                        topFrame.animate().translationY(-topFrame.getHeight()).start();
                        bottomFrame.animate().translationY(bottomFrame.getHeight()).start();

                        topFrameBackground.animate().alpha(0).start();
                        bottomFrameBackground.animate().alpha(0).start();
                        break;
                }
            } catch (Exception e) {

            }
        }
    };
}
