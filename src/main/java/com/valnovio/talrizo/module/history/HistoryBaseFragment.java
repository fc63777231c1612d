/*
 * Base for history fragments that handle the host screen's share button.
 */
package com.valnovio.talrizo.module.history;

import android.view.View;

import com.valnovio.talrizo.app.BaseFragmentPh;

public abstract class HistoryBaseFragment extends BaseFragmentPh {
    protected abstract void onShareClicked(View button);
}
