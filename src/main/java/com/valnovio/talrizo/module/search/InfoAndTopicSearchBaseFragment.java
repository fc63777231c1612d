/*
 * Contract shared by the info and topic search fragments: startSearch runs a search and reports
 * through the callback, and handleInputTextChang receives every edit of the search input.
 */
package com.valnovio.talrizo.module.search;

import android.content.Context;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.app.BaseFragmentPh;

public abstract class InfoAndTopicSearchBaseFragment extends BaseFragmentPh {
    public abstract void startSearch(Context context, String keyword, ActionTask.ResultCallback<ResponseBean> done);

    public abstract void handleInputTextChang(Context context, String keyword);
}
