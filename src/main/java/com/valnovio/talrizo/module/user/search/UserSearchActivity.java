/*
 * Screen for searching users by keyword. The enter key or the search button sends a first-page
 * request that SearchCallback answers. Scrolling to the end triggers LoadMoreListener for further
 * pages. The adapter's keyword and the trimmed input text are shared state: load-more replies are
 * applied only while the two match. mergeUsers joins user lists by id for both paths.
 */
package com.valnovio.talrizo.module.user.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.adduser.UserAddAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class UserSearchActivity extends BaseActivityPh {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindObj
    UserAddAdapter viewAdapter;

    EditText editText;
    View menuSearchView;
    LoadMoreUtil.LoadMoreController loadMoreController;


    /**
     * Trimmed so that surrounding spaces neither start a search nor make a load-more reply look
     * stale.
     */
    final String getInputText() {
        return editText.getText().toString().trim();
    }

    private void doSearch() {
        String keyword = getInputText();
        // Blank or whitespace-only input sends no request and shows no loading indicator.
        if (keyword.length() > 0) {
            showLoading();
            // The page size 20 matches the load-more setup and every hasMore check on this screen.
            UserManager.getInstance().queryUserRefresh(getContext(), keyword, 20, new SearchCallback(this, keyword));
        }
    }

    private void updateSearchButton() {
        // The search button is enabled only while the input has non-blank text, the same test
        // doSearch applies.
        menuSearchView.setEnabled(editText.getText().toString().trim().length() > 0);
    }

    @Override
    public void finish() {
        super.finish();
        exitFadeTransition();
    }

    @Override
	protected void reloadUi(ModelNotifier notifier) {
    }

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.user_search_2);

        recyclerView.setAdapter(viewAdapter);
        viewAdapter.setFrom(UserAddAdapter.UserAddSource.Search);
        setNoResultText("没找到这个小伙伴，再试试其他的吧");

        editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSearchButton();
            }

            @Override
            public void afterTextChanged(Editable s){
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release runs a search, so one press sends one request. Returning
                // true consumes the key.
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });
        menuSearchView = findViewById(R.id.menuSearch);
        menuSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        // Any touch on the list hides the keyboard. Returning false lets the list still scroll and
        // handle taps.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtil.hideSoftKeyboard(getActivity());
                return false;
            }
        });

        // The controller is kept so SearchResultRunnable can set whether more pages exist after
        // each fresh search.
        loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(recyclerView, 20, new LoadMoreListener(this));


        viewAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int index, Object item, View view) {
                // Rows that are not UserBean items ignore clicks.
                if (item instanceof UserBean) {
                    FlowUtil.startUserProfile(getBaseActivity(), ((UserBean)item).getId());
                    EventLogger.logEvent("click_user_search_item");
                }
            }
        });
	}

    /**
     * Keeps the first user seen for each id, going through the lists in argument order and
     * skipping null lists. For example, ids [1,2] and [2,3] give [1,2,3]. The result is a new
     * ArrayList, and it is empty when no list has users.
     */
    public List<UserBean> mergeUsers(List<UserBean>... userss) {
        List<UserBean> array = new LinkedList<UserBean>();
        Set<Long> ids = new HashSet<>();
        if (userss != null && userss.length > 0) {
            for(List<UserBean> users : userss) {
                if (users == null) continue;
                for(UserBean user : users) {
                    if (ids.contains(user.getId())) continue;
                    array.add(user);
                    ids.add(user.getId());
                }
            }
        }
        return  new ArrayList<>(array);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        editText = null;
        menuSearchView = null;
        recyclerView = null;
    }
}
