package com.valnovio.talrizo.module.player.video;

class CountDownTick implements Runnable {
    final CountDownTask task;

    CountDownTick(CountDownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The fragment is detached, so stop ticking rather than touch its views.
        if (task.fragment.getActivity() == null) {
            task.stop();
            return;
        }

        // Remaining time, taken from the video when there is one, otherwise from the elapsed wall time.
        long leftMillis = (task.view != null ? task.view.getDuration() - task.view.getCurrentPosition() : task.fragment.countDownMillis - (System.currentTimeMillis() - task.startTime)) - 500;
        task.fragment.updateCountDownUi(leftMillis);
        // The 500 ms margin ends the ad slightly early. With duration 15000 and position 14600,
        // left is -100 and the ad finishes.
        if (leftMillis <= 0) {
            task.stop();
            task.fragment.finishAdv(true, false);
        }
    }
}
