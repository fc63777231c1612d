/*
 * Lists recommendations for one position, sent as the pos parameter on the listRecommends path.
 */
package com.talrizo.core.api.media.video;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RecommendList extends InfoBaseAction {

	/**
	 * The 0 default is always replaced by the constructor argument.
	 */
	int pos = 0;
	
    public RecommendList(Context context, int position) {
        super(context);
        this.pos = position;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
        // pos is always sent, as decimal text (position 3 gives "3").
        ActionRequest.addToParames(parames, "pos", "" + pos);
    }

    @Override
    public String getSubUrl() {
        return "/listRecommends";
    }

}
