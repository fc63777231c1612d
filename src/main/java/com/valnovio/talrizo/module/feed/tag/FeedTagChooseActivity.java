/*
 * Lists feed tags and works in two modes, chosen by whether getCallingActivity is set. When
 * started for a result, picking a tag, either directly or through the search screen, returns its
 * ID to the caller and closes this screen. Otherwise picking a tag opens its detail screen, and
 * search opens normally. Tags come from the feed manager's cache, which is fetched from the
 * network only when it is empty.
 */
package com.valnovio.talrizo.module.feed.tag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class FeedTagChooseActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    FeedTagAdapter tagAdapter = new FeedTagAdapter();

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.tag_search_step1);

        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In result mode the search is started with request code 179, so onActivityResult
                // can recognise its answer and pass it on.
                if(getCallingActivity()!=null){
                    FlowUtil.startFeedTagSearch(getHostInterface(), 179);
                }
                else {
                    FlowUtil.startFeedTagSearch(getHostInterface());
                }
            }
        });

        listView.setAdapter(tagAdapter);

        reloadUiNow();

        // Only an empty cache triggers a query. On success the list is rebuilt from the refreshed
        // cache; a failure leaves it empty with no message.
        if (tagAdapter.getRowCount()==0) {
            FeedManager.getInstance().queryFeedTags(getContext(), new ActionTask.ResultCallback<com.talrizo.core.bean.response.FeedTagsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, com.talrizo.core.bean.response.FeedTagsResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        reloadUiNow();
                    }
                }
            });
        }

        tagAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View view) {
                if (item instanceof FeedTagBean) {

                    if(getCallingActivity()!=null){
                        Intent intent = new Intent();
                        // The caller reads the chosen tag under the key feedTagId.
                        intent.putExtra("feedTagId", ((FeedTagBean)item).getId());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    else {
                        FlowUtil.startFeedTagDetailActivity(getContext(), ((FeedTagBean) item).getId(), null);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the code used for the search launch is handled here, and a cancelled search leaves
        // this screen open. Every other code goes to the superclass.
        if(requestCode ==  179){
            if(resultCode == Activity.RESULT_OK){
                Intent intent = new Intent();
                // Extras from the search screen are copied as a whole, so the caller gets whatever
                // keys the search returned.
                intent.putExtras(data.getExtras());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        tagAdapter.setTags(FeedManager.getInstance().getFeedTagsInCache());
        tagAdapter.notifyDataSetChanged();
    }

}
