/*
 * Redraws the favorites screen on the UI thread once infos are loaded, setting the no-result view
 * from the size of the requested id list.
 */
package com.valnovio.talrizo.module.infos;

class RefreshFavListRunnable implements Runnable {
    final InfosLoadCallback loadCallback;

    RefreshFavListRunnable(InfosLoadCallback callback) {
        super();
        loadCallback = callback;
    }

    @Override
    public void run() {
        loadCallback.userFavsCallback.activity.reloadUiNow();
        loadCallback.userFavsCallback.activity.setNoResultVisibility(loadCallback.list.size() == 0);
    }
}
