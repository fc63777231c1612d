/*
 * Runs on the UI thread when a user's favorites query returns no info ids, redrawing the favorites
 * screen and showing its no-result view when the id list is empty.
 */
package com.valnovio.talrizo.module.infos;

import java.util.List;

class EmptyFavListRunnable implements Runnable {
    final UserFavsCallback userFavsCallback;
    final List list;

    EmptyFavListRunnable(UserFavsCallback callback, List infoIds) {
        super();
        userFavsCallback = callback;
        list = infoIds;
    }

    @Override
    public void run() {
        userFavsCallback.activity.reloadUiNow();
        userFavsCallback.activity.setNoResultVisibility(list.size() == 0);
    }
}
