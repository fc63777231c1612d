/*
 * Searches the cached feed tags as the user types and lists the matches with FeedTagAdapter. Each
 * text change stores the trimmed keyword and runs filter on a background queue, then updates the
 * adapter and the no-result view on the UI thread. reloadUi runs the same filter on the calling
 * thread. filter matches with PinyinUtil.isPinYinMatch, and a blank keyword returns the whole
 * cached list. If the cache is empty at start, all tags are queried and the list is reloaded. A
 * tapped tag is either returned to a calling activity as a result or opened in the detail screen.
 */
package com.valnovio.talrizo.module.feed.tag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.bean.response.FeedTagsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.PinyinUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedTagSearchActivity extends BaseActivityPh {

    /**
     * Null until the first text change or search tap. Null and blank both mean that all tags are
     * shown.
     */
    private String keyword;
    @BindView(R.id.listView)
    RecyclerView listView;
    FeedTagAdapter adapter = new FeedTagAdapter();

    /**
     * Each call queues its own search, so fast typing can start several. Each search reads the
     * keyword field when it runs, not when it was queued.
     */
    private void runSearch() {
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                final List<FeedTagBean> tags = filter(keyword);
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setTags(tags);
                        adapter.notifyDataSetChanged();
                        setNoResultVisible(adapter.getRowCount()== 0, "没有搜到相关的结果，请尝试\n搜索一下别的关键词～");
                    }
                });
            }
        });
    }

    private List<FeedTagBean> filter(String keyword) {
        // For a blank keyword the cache list itself is returned, and setTags then copies it. It
        // may be null, in which case setTags leaves the adapter empty.
        List<FeedTagBean> originTags = FeedManager.getInstance().getFeedTagsInCache();
        if (keyword == null || keyword.trim().length() == 0
                ) return originTags;
        List<FeedTagBean> tags = new ArrayList<>();
        if (originTags != null)
            for (FeedTagBean ent : originTags) {
                if (PinyinUtil.isPinYinMatch(keyword, ent.getTag())) {
                    tags.add(ent);
                }
            }
        return tags;
    }

    /**
     * Posts to the UI thread itself, so callers on any thread can use it. A missing view is
     * skipped.
     */
    private void setNoResultVisible(final boolean visible, final String txt) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View noResultView = findViewById(R.id.noResult);
                TextView tv = noResultView != null ? (TextView) noResultView.findViewById(R.id.noResultText) : null;
                if (tv != null) tv.setText(txt);
                if (noResultView != null) noResultView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        exitFadeTransition();
    }
    @Override
    protected void init(Bundle savedInstanceState) {
        // This activity sets its own layout here instead of binding it by annotation.
        setContentView(R.layout.tag_search_step2);

        final View clearInput = findViewById(R.id.clearInput);
        View menuSearch = findViewById(R.id.menuSearch);
        final EditText editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button follows the raw length, while search uses the trimmed text. So
                // spaces alone show the clear button but leave search disabled.
                clearInput.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
                menuSearch.setEnabled(editText.getText().toString().trim().length() > 0);

                keyword = editText.getText().toString().trim();
                runSearch();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        clearInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting null text fires onTextChanged, which clears the keyword and lists all
                // tags again.
                editText.setText(null);
            }
        });
        menuSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the search again with the current trimmed text.
                keyword = editText.getText().toString().trim();
                runSearch();
            }
        });

        listView.setAdapter(adapter);
        reloadUiNow();
        // Only an empty cache starts a network query. On success the list is reloaded.
        if(adapter.getRowCount()==0){
            FeedManager.getInstance().queryFeedTags(getContext(), new ActionTask.ResultCallback<FeedTagsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, FeedTagsResponseBean bean) {
                    if(ResponseBean.isSuccess(bean)){
                        reloadUiNow();
                    }
                }
            });
        }
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int pos, Object item, View view) {
                if(item instanceof FeedTagBean){
                    // getCallingActivity is non-null only when this screen was started for a
                    // result. The tag id then goes back under the extra feedTagId and the screen
                    // closes.
                    if(getCallingActivity()!=null){
                        Intent intent = new Intent();
                        intent.putExtra("feedTagId", ((FeedTagBean) item).getId());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else{
                        FlowUtil.startFeedTagDetailActivity(getContext(), ((FeedTagBean) item).getId(), null);
                    }
                }
            }
        });

    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Runs filter on the calling thread, unlike runSearch, which uses the background queue.
        adapter.setTags(filter(keyword));
        adapter.notifyDataSetChanged();
    }
}
