/*
 * Handles the reply to a user-favorites query. On success it collects the info id of each favorite
 * in order. A non-empty list is fetched through queryInfos with an InfosLoadCallback, and an empty
 * one goes straight to EmptyFavListRunnable on the UI thread. On failure the activity shows a
 * network error.
 */
package com.valnovio.talrizo.module.infos;

import com.talrizo.core.bean.UserFavBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserFavResponseBean;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

import java.util.ArrayList;
import java.util.List;

class UserFavsCallback implements ActionTask.ResultCallback<UserFavResponseBean> {
    final InfoFavActivity activity;

    UserFavsCallback(InfoFavActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, UserFavResponseBean responseBean) {
        if (ResponseBean.isSuccess(responseBean)) {
            List<Integer> list = new ArrayList<Integer>();
            // getUserFavs must be non-null on a successful response, or the loop throws.
            for (UserFavBean ufb : responseBean.getUserFavs()) {
                list.add(ufb.getInfoId());
            }
            // For example, favorites with ids 4 and 8 lead to a query for those two, while zero
            // favorites skip the network and show the empty state.
            if (list.size() > 0) {
                InfoManager.getInstance().queryInfos(this.activity.getContext(), list, new InfosLoadCallback(this, list));
            } else {
                MainThreadUtil.runOnUiThread(new EmptyFavListRunnable(this, list));
            }
        } else {
            activity.showNetworkError(responseBean);
        }
    }
}
