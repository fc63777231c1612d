/*
 * Fragment base with empty reloadUi and init hooks that routes background work to the hosting
 * PictureFilterActivity's queue.
 */
package com.valnovio.talrizo.module.pic.filter.handle;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.app.BaseFragmentPh;

public abstract class PictureFilterBaseFragment extends BaseFragmentPh {
    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }

    @Override
    protected void init(Bundle savedInstanceState) {
    }

    /**
     * When the fragment is detached or hosted by another activity, the task is not run.
     */
    protected void runOnNewThread(Runnable task) {
        FragmentActivity activity = getActivity();
        if (activity instanceof PictureFilterActivity) {
            ((PictureFilterActivity) activity).runOnNewThread(task);
        }
    }
}
