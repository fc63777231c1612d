/*
 * Switches the screen into rest. It shows the overlay and the next-item preview, sets the state to
 * Rest, and has the rest controller count restSeconds before RestAudioRunnable takes over. Each
 * later step in the rest chain rechecks the same session before acting.
 */
package com.valnovio.talrizo.module.movement;

import android.animation.ObjectAnimator;
import android.view.View;

import com.talrizo.core.bean.struct.StructuredTrainingItem;
import com.valnovio.talrizo.util.AudioUtil;

/** Runs the rest phase, then the given callback. */
class RestPhaseRunnable implements Runnable {
    final StructedPlanDetailActivity owner;
    final long session;
    private final long restSeconds;
    final Runnable onDone;
    private final StructuredTrainingItem item;

    RestPhaseRunnable(StructedPlanDetailActivity owner, long session, long restSeconds, Runnable onDone, StructuredTrainingItem item) {
        this.owner = owner;
        this.session = session;
        this.restSeconds = restSeconds;
        this.onDone = onDone;
        this.item = item;
    }

    @Override
    public void run() {
        if (!owner.checkSession(session)) return;
        // Show the rest overlay with the preview of the next item.
        owner.hidePauseOverlay();
        owner.restViews.restContainer.setVisibility(View.VISIBLE);
        owner.restViews.nextVideo.setVisibility(View.VISIBLE);
        // The state changes before reloadUiNow, so the reload runs with Rest already set.
        owner.state = StructedPlanDetailActivity.PlayState.Rest;
        owner.reloadUiNow();
        // Alpha animates to 1 from the container's current value, and the video ratio update waits
        // for this animation to end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(owner.restViews.restContainer, "alpha", 1f);
        animator.addListener(new RestAnimationEndListener(this));
        animator.start();
        owner.restController.rest(restSeconds, new RestAudioRunnable(this));
        // The training video is stopped and released before the preview of the next item is
        // started in the rest view.
        owner.trainViews.videoView.stop();
        owner.trainViews.videoView.release();
        owner.restController.previewNext(owner.restViews.nextVideo, item);
        owner.applyDimBgVolume();
        StructedPlanDetailActivity.playAudio(owner.getContext(), AudioUtil.AudioClip.REST, 0, null);
    }
}
