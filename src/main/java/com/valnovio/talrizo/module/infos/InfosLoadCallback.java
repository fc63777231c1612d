/*
 * Receives the result of fetching the infos behind a user's favorite ids. On success it posts
 * RefreshFavListRunnable to the UI thread; otherwise the favorites activity shows a network error.
 */
package com.valnovio.talrizo.module.infos;

import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

import java.util.List;

class InfosLoadCallback implements ActionTask.ResultCallback<InfosResponseBean> {
    final UserFavsCallback userFavsCallback;
    /**
     * The info ids that were requested; the refresh runnable reads its size to decide the empty
     * state.
     */
    final List list;

    InfosLoadCallback(UserFavsCallback callback, List infoIds) {
        super();
        userFavsCallback = callback;
        list = infoIds;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, InfosResponseBean responseBean) {
        if (ResponseBean.isSuccess(responseBean)) {
            MainThreadUtil.runOnUiThread(new RefreshFavListRunnable(this));
        } else {
            UserFavsCallback favsCallback = this.userFavsCallback;
            favsCallback.activity.showNetworkError(responseBean);
        }
    }
}
