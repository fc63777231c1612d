/*
 * Searches users by keyword and returns the tapped user as a "userId" extra with RESULT_OK,
 * closing with a fade. Submitting via the search menu or Enter fetches a first page of 20, stores
 * it in resultsCache under the submitted keyword and shows it. Load more requests the adapter's
 * next page number, appending to both the cached list and the adapter. Every text change swaps the
 * adapter to the cached results for the trimmed text, so earlier searches reappear without a new
 * request.
 */
package com.valnovio.talrizo.module.user.at;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.adduser.UserAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AtUserSearchActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    LoadMoreUtil.LoadMoreController loadMoreHelper ;
    UserAdapter adapter = new UserAdapter();

    /**
     * This holds the last submitted search, not the current text, and load more and cache writes
     * both read it.
     */
    private String keyword;

    // Search results cached per keyword
    private Map<String, List<UserBean>> resultsCache = new ConcurrentHashMap<String, List<UserBean>>();

    private void searchUsers() {
        // The loading indicator is dismissed in the callback whatever the outcome.
        showDefaultLoading();
        UserManager.getInstance().queryUserRefresh(getContext(), keyword, 20, new ActionTask.ResultCallback<UsersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse actionResponse, final UsersResponseBean response) {
                dismissLoading();

                final boolean success = ResponseBean.isSuccess(response);
                if (success) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean hasMore = ResponseBean.hasMore(response.isLast(), response.getUsers(), 20);

                            // A null user list is cached as an empty list, so the keyword still
                            // counts as searched.
                            resultsCache.put(keyword , response.getUsers() == null ? new ArrayList<UserBean>() : response.getUsers());

                            adapter.setUsers(response.getUsers());
                            adapter.notifyDataSetChanged();

                            loadMoreHelper.setHasMore(hasMore);
                            // The empty-state message appears when the adapter ends up with no
                            // rows.
                            setNoResultVisible(adapter.getRowCount() == 0, "没有搜到相关的结果，请尝试\n搜索一下别的关键词～");

                            // The keyboard is hidden 50 ms later, after the list has been updated.
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    ViewUtil.hideSoftKeyboard(getActivity());
                                }
                            }, 50);
                        }
                    });

                } else {
                    // On failure the adapter and the cache are left unchanged.
                    showNetworkError(response);
                }
            }
        });
    }

    private void handleKeywordChange(String keyword) {
        // Lookup is by exact trimmed text, so unsearched text passes null to setUsers. After
        // searching "ann", typing "an" swaps in null, and typing back to "ann" restores the cached
        // list with any pages loaded since.
        List<UserBean> results = resultsCache.get(keyword);
        adapter.setUsers(results);
        adapter.notifyDataSetChanged();

    }

    /**
     * Posted to the UI thread, and it does nothing for a missing view.
     */
    private void setNoResultVisible(final boolean show, final String text) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(R.id.noResult);
                TextView tv = (v != null) ? (TextView)v.findViewById(R.id.noResultText) : null;
                if (tv != null) {
                    tv.setText(text);
                }
                if (v != null) {
                    v.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The fade transition is applied after the base finish.
        exitFadeTransition();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.at_user_search_step2);

        final View clearButton = findViewById(R.id.clearInput);
        final View searchMenu = findViewById(R.id.menuSearch);
        final EditText editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the untrimmed length and search follows the trimmed
                // length, so input of only spaces shows clear but disables search.
                clearButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
                searchMenu.setEnabled(editText.getText().toString().trim().length() > 0);
                // This runs on every keystroke and swaps in cached results without sending a
                // request.
                handleKeywordChange(editText.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher with empty text.
                editText.setText(null);
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release triggers a search, so one press searches once.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    searchMenu.callOnClick();
                    return true;
                }
                return false;
            }
        });

        searchMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String s = editText.getText().toString().trim();
                    // Blank input is ignored and leaves the previous keyword in place.
                    if (s.length() > 0) {
                        keyword = s;
                        searchUsers();
                    }
                } catch (Exception e) {
                }
            }
        });

        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                // The next page number is one past the page the adapter last recorded.
                final int page = adapter.getPage()+1;
                UserManager.getInstance().queryUserLoadMore(getContext(), keyword, page, 20, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse actionResponse, final UsersResponseBean response) {
                        final boolean success = ResponseBean.isSuccess(response);
                        boolean hasMore = success && ResponseBean.hasMore(response.isLast(), response.getUsers(), 20);

                        if (success) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A keyword with no cached list gets a new one, so appended
                                    // pages are not lost.
                                    List<UserBean> adapterContent = resultsCache.get(keyword);
                                    if (adapterContent == null) {
                                        adapterContent = new ArrayList<UserBean>();
                                        resultsCache.put(keyword, adapterContent);
                                    }

                                    if (response.getUsers() != null) {
                                        adapterContent.addAll(response.getUsers());
                                    }

                                    // The page is passed so the adapter records it for the next
                                    // load-more.
                                    adapter.addUsers(response.getUsers(), page);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // The callback is reported even on failure, with hasMore false.
                        callback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });

        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int row, Object data, View view) {
                // Only UserBean rows return a result.
                if (data instanceof UserBean) {
                    Intent i = new Intent();
                    i.putExtra("userId", ((UserBean)data).getId());
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }
}
