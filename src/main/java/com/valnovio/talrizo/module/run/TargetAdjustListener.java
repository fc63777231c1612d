/*
 * Handles long presses on the target add and reduce buttons. Each repeat multiplies scale by 1.3
 * and uses its integer part as step, so changes speed up; a reset returns both to 1.
 */
package com.valnovio.talrizo.module.run;

import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.ui.LongPressImageView;

class TargetAdjustListener implements LongPressImageView.PressListener {

    final RunMapActivity activity;

    private float scale;
    int step;

    TargetAdjustListener(RunMapActivity activity) {
        this.activity = activity;
        scale = 1F;
        step = 1;
    }

    private void postTargetUpdate(final boolean increase) {
        MainThreadUtil.post(new TargetValueUpdateTask(this, increase));
    }

    @Override
	public void preformReset(int btnId) {
		scale = 1F;
		step = 1;
	}

	@Override
	public void preformPressAction(int btnId) {
		boolean increase = (btnId == R.id.target_add);
		scale *= 1.3F;
		// Successive repeats give scales 1.3, 1.69, 2.197, 2.856 and 3.713, so steps 1, 1, 2, 2
		// and 3.
		step = (int) scale;
		postTargetUpdate(increase);
	}

}
