/*
 * Annotations bind the layout, the views and the adapter, and init then attaches the adapter and a
 * text watcher. Each text change calls reloadUiNow, and reloadUi starts an asynchronous
 * MovementManager.search for the current trimmed input. Its callback moves to the UI thread and
 * applies results only while the screen is alive and the input still equals that search's keyword,
 * so a slower, older search cannot overwrite newer results. The clear button is shown only while
 * the field holds text.
 */
package com.valnovio.talrizo.module.movement;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.MovementBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.List;

/**
 * Searches the cached movement library by name or body part as the user types
 * (MovementManager.search). Rows open the movement detail through MovementItemAdapter.
 */
@BindLayout(R.layout.movement_search)
public class MovementSearchActivity extends BaseActivityPh {

    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.clearInput)
    View clearInput;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.blank_view)
    View blankView;

    /**
     * Injected by BindObj; init sets it on the list before the first search, so results always
     * have an adapter to go into.
     */
    @BindObj
    MovementItemAdapter adapter;

    /**
     * Trimmed input; a finished search whose keyword no longer matches it is dropped.
     */
    final String getSearchKeyword() {
        return editText.getText().toString().trim();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        listView.setAdapter(adapter);
        // Work happens in onTextChanged, so each edit, including setText("") from the clear
        // button, updates the button and reruns the search.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearInput.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                reloadUiNow();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The starting state is set by hand; the watcher only fires on a later change.
        clearInput.setVisibility(View.GONE);
        reloadUiNow();
    }

    @BindClick(R.id.clearInput)
    public void onClearInputClicked(View v) {
        // Goes through the watcher, which hides this button and searches with an empty keyword.
        editText.setText("");
    }

    @Override
    public void finish() {
        super.finish();
        // FlowUtil.startMovementSearch opens this screen with a fade.
        exitFadeTransition();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Captured as final so the callback can compare it with whatever the input holds when
        // results arrive.
        final String keyword = getSearchKeyword();
        // A blank keyword gives an empty list and no "no result" view.
        MovementManager.getInstance().search(keyword, false, new Callback2<List<MovementBean>>() {
            @Override
            public void callback(final List<MovementBean> movements) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Also returns while finishing, so the views of a closing screen are left
                        // alone.
                        if (isFinishing() || !keyword.equals(getSearchKeyword())) {
                            return;
                        }
                        adapter.setMovements(movements, false);
                        adapter.notifyDataSetChanged();
                        // For example, a keyword with no match gives a count of 0: the list is
                        // hidden and the blank view shown.
                        listView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                        blankView.setVisibility(adapter.getCount() == 0 && keyword.length() > 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }
}
