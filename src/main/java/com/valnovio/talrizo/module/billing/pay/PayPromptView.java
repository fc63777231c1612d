/*
 * Shows and hides two overlay prompts, one for payment failure and one for payment success, each
 * holding a QR code that can be saved to the photo gallery. The constructor binds the annotated
 * views and click handlers. showPaySuccess fades the success prompt in. hidePrompts fades out
 * whichever prompts are visible and notifies the listener. The save-QR handlers capture the QR
 * view on a background queue, save it, and then hide the prompts on the UI thread.
 */
package com.valnovio.talrizo.module.billing.pay;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.view.View;

import com.talrizo.core.app.annotation.AnnotationUtil;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.animation.AnimatorEndListener;
import com.talrizo.core.util.BitmapUtils;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;

public class PayPromptView {
    /**
     * Callbacks fired by hidePrompts, once for each prompt it starts hiding.
     */
    public interface PayPromptListener {
        void onSuccessPromptHidden();

        void onFailPromptHidden();
    }


    PayPromptListener listener;

    /**
     * The annotated fields below and the click handlers are only usable after these binding calls,
     * so the listener is stored first and binding happens inside the constructor.
     */
    public PayPromptView(View view, PayPromptListener l) {
        this.listener = l;
        AnnotationUtil.bindView(this, view);
        AnnotationUtil.bindClick(this, view);
    }

    @BindView(R.id.payFailPrompt)
    View payFail;

    @BindView(R.id.paySuccessPrompt)
    View paySuccess;

    /**
     * Each visible prompt is faded to alpha 0 and set to GONE only when its animation ends. The
     * listener is notified right after the fade starts, before the prompt is actually gone. If
     * both prompts are visible, the fail callback fires before the success callback.
     */
    private void hidePrompts() {
        if (payFail.getVisibility() == View.VISIBLE) {
            payFail.animate().alpha(0).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    payFail.setVisibility(View.GONE);
                }
            }).start();
            if (listener != null) {
                listener.onFailPromptHidden();
            }
        }

        if (paySuccess.getVisibility() == View.VISIBLE) {
            paySuccess.animate().alpha(0).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    paySuccess.setVisibility(View.GONE);
                }
            }).start();
            if (listener != null) {
                listener.onSuccessPromptHidden();
            }
        }

    }

    /**
     * Returns true when at least one prompt was visible and has now started hiding, and false when
     * there was nothing to dismiss.
     */
    public boolean dismissIfShowing() {
        boolean isShow = payFail.getVisibility()==View.VISIBLE || paySuccess.getVisibility()==View.VISIBLE;
        if (isShow) {
            hidePrompts();
        }
        return isShow;
    }

    /**
     * Posted to the UI thread so it can be called from any thread. An already visible prompt is
     * left alone so its fade is not restarted. Alpha is reset to 0 so the fade-in always starts
     * from transparent.
     */
    public void showPaySuccess() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paySuccess.getVisibility() != View.VISIBLE) {
                    paySuccess.setVisibility(View.VISIBLE);
                    paySuccess.setAlpha(0);
                    paySuccess.animate().alpha(1).start();
                }
            }
        });
    }


    /**
     * The capture and the save run off the main thread. Any Throwable from them is swallowed, and
     * the toast is shown afterwards either way. The prompts are then hidden on the UI thread
     * because view animations must start there.
     */
    @BindClick(R.id.payFailSaveQr)
    public void onPayFailSaveQrClicked(final View view) {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapUtils.captureView(payFail.findViewById(R.id.qrCode), 1);
                    PhotoUtil.downloadPhotoToDCIM(bitmap);
                } catch (Throwable t) {
                }
                ViewUtil.showToast(view.getContext(), "保存成功");

                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hidePrompts();
                    }
                });
            }
        });

    }

    /**
     * Same flow as the fail-prompt handler, but it captures the QR code inside the success prompt.
     */
    @BindClick(R.id.paySucessSaveQr)
    public void onPaySucessSaveQrClicked(final View view) {

        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapUtils.captureView(paySuccess.findViewById(R.id.qrCode), 1);
                    PhotoUtil.downloadPhotoToDCIM(bitmap);
                } catch (Throwable t) {
                }
                ViewUtil.showToast(view.getContext(), "保存成功");

                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hidePrompts();
                    }
                });
            }
        });
    }
}
