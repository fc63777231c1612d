/*
 * Receives movement search results and posts a MovementUiTask to the main thread, carrying the
 * keyword and caller callback it keeps.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.thread.MainThreadUtil;

import java.util.List;

class MovementCallback implements Callback2<List<MovementBean>> {
    final CombineSearchCache owner;
    final String keyword;
    final Callback2 callback;

    MovementCallback(CombineSearchCache owner, String keyword, Callback2 callback) {
        this.owner = owner;
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    public void callback(List<MovementBean> list) {
        // The list may be null; MovementUiTask handles that.
        MainThreadUtil.runOnUiThread(new MovementUiTask(this, list));
    }
}
