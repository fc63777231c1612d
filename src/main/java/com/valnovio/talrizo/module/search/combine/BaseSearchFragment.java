/*
 * Base for combined-search pages that use the CombineSearchCache singleton as their shared model
 * and hold the current keyword. refresh stores the keyword on the calling thread, then on the UI
 * thread hides the no-result view and calls the subclass's onRefresh.
 */
package com.valnovio.talrizo.module.search.combine;

import android.os.Bundle;

import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.app.BaseFragmentPh;

public abstract class BaseSearchFragment extends BaseFragmentPh<CombineSearchCache> {

    /**
     * volatile because refresh writes it on the caller's thread while UI-thread code reads it.
     */
    protected volatile String keyword;

    public final void refresh(final String keyword) {
        setKeyword(keyword);
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNoResultVisibility(false);
                onRefresh(keyword);
            }
        });
    }

    abstract protected void onRefresh(String keyword);

    public synchronized BaseSearchFragment setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    @Override
    protected CombineSearchCache onCreateModel(Bundle savedInstanceState) {
        return CombineSearchCache.getInstance();
    }
}
