/*
 * Runs one countdown step on the UI thread, stopping the task when the fragment is detached, and
 * finishing the ad when the remaining time reaches zero.
 */
package com.valnovio.talrizo.module.player.video;

class PreCountDownTick implements Runnable {
    final PreCountDownTask task;

    PreCountDownTick(PreCountDownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.fragment.getActivity() == null) {
            task.stop();
            return;
        }

        // A tick posted before stop still runs afterwards, and this return keeps it from touching
        // the UI or finishing a stopped countdown.
        if (task.cancelled) {
            return;
        }
        // The countdown pauses while the video is not playing.
        if (task.view != null && !task.view.isPlaying()) {
            return;
        }

        // Subtracting 500 makes the ad end half a second early. For example, a video at 12000 of
        // 15000 ms gives 2500, shown as "2". An image of 10000 ms after 9600 ms gives -100, which
        // stops the task and finishes with forceStart true.
        long leftMillis = (task.view != null ? task.view.getDuration() - task.view.getCurrentPosition() : task.fragment.countDownMillis - (System.currentTimeMillis() - task.startTime)) - 500;
        task.fragment.updateCountDownUi(leftMillis);
        if (leftMillis <= 0) {
            task.stop();
            task.fragment.finishAdv(true, false);
        }
    }
}
