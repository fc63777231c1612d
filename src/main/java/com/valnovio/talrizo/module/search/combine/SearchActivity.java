/*
 * Runs the combined search screen: a text box, a prompt area of hot keyword chips, and a row of
 * tabs that each swap one result fragment into the content area. init picks the layout and the
 * hot-key source from the train flag, hands the cache model to every fragment, wires the text box,
 * then shows the All tab. A search, typed or tapped from a chip, first pushes the keyword into all
 * fragments. The first search hides the prompt and refreshes All, and later ones refresh only the
 * fragment currently shown. Emptying the text box brings the prompt back.
 */
package com.valnovio.talrizo.module.search.combine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.KeysResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivityPh<CombineSearchCache> {

    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.prompt)
    View prompt;
    @BindView(R.id.clearInput)
    View clearInput;
    @BindView(R.id.tabShopDivider)
    View tabShopDivider;
    @BindView(R.id.tabShop)
    View tabShop;
    @BindView(R.id.menuSearch)
    View menuSearch;

    /**
     * Hot keywords in display order. init fills them from the cached list, and loadHotKeys fills
     * them from the network only when that list is empty.
     */
    private List<String> hotKeys = new ArrayList<>();
    /**
     * Chip wrappers rebuilt from hotKeys on every refreshHotKeys and cleared in onDestroy.
     */
    private List<HotKeyItem> hotKeyItems = new ArrayList<>();

    // A hot keyword chip that starts a search when tapped
    class HotKeyItem {
        View view;
        String keyword;

        /**
         * Binds the text and the click handler at once, so a new item is ready to add to the chip
         * group.
         */
        HotKeyItem(View view, String keyword) {
            this.view = view;
            this.keyword = keyword;
            update(view, keyword);
        }

        private void update(View view, final String keyword) {
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(keyword);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fills the box with the chip's word and puts the cursor after it, so the box
                    // shows what is being searched. The event is logged after the search starts.
                    editText.setText(keyword);
                    editText.setSelection(editText.length());
                    startSearch(keyword);
                    EventLogger.logEvent("click_find_search_hot_word");
                }
            });
        }
    }

    private void loadHotKeys() {
        // Queries only when init found no cached keys, so a fetched list is never appended to a
        // cached one. A failed response is ignored and the chips stay as they were.
        if (hotKeys.size() == 0) {
            // Train mode uses its own hot-key query, matching the list init read from the cache.
            if (this.trainPrimary) {
                InfoManager.getInstance().queryHotKeysForTrains(getContext(), new ActionTask.ResultCallback<KeysResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse resp, final KeysResponseBean rb) {
                        if (ResponseBean.isSuccess(rb)) {
                            // The list and the chip views are changed on the UI thread, not on
                            // whatever thread runs the result callback.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hotKeys.addAll(rb.getKeys());
                                    refreshHotKeys();
                                }
                            });
                        }
                    }
                });
            } else {
                InfoManager.getInstance().queryHotKeys(getContext(), new ActionTask.ResultCallback<KeysResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse resp, final KeysResponseBean rb) {
                        if (ResponseBean.isSuccess(rb)) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hotKeys.addAll(rb.getKeys());
                                    refreshHotKeys();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private void refreshHotKeys() {
        // Builds every chip again from hotKeys. Inflating with the group as parent but not
        // attaching gives the right layout params. The old views are then removed and the new ones
        // added in list order. An empty hotKeys leaves the group empty.
        ViewGroup hotKeysViewGroup = findViewById(R.id.hotKeys);
        hotKeyItems.clear();
        for (String key : hotKeys) {
            HotKeyItem item = new HotKeyItem(getLayoutInflater().inflate(R.layout.search_prompt_hot_item, hotKeysViewGroup, false), key);
            hotKeyItems.add(item);
        }
        hotKeysViewGroup.removeAllViews();
        for(HotKeyItem item : hotKeyItems) {
            hotKeysViewGroup.addView(item.view);
        }
    }

    @Override
    protected void reloadUi(CombineSearchCache modelNotifier) {
        // A model change only rebuilds the chips. Each result fragment gets the model in init.
        refreshHotKeys();
    }

    @Override
    protected CombineSearchCache onCreateModel(Bundle args) {
        // This one cache object is handed to every fragment in init, so all tabs read the same
        // store.
        return CombineSearchCache.getInstance();
    }

    /**
     * One fragment instance per tab for the life of the activity. Tab clicks swap these same
     * objects into the content area instead of creating new ones.
     */
    AllFragment allFragment = new AllFragment();
    InfoFragment infoFragment = new InfoFragment();
    InfoVideoFragment infoVideoFragment = new InfoVideoFragment();
    ProgramFragment programFragment = new ProgramFragment();
    MovFragment movFragment = new MovFragment();
    SquareFragment squareFragment = new SquareFragment();
    UserFragment userFragment = new UserFragment();
    ShopFragment shopFragment = new ShopFragment();

    /**
     * The fragments that startSearch pushes each new keyword into, so a tab shown later already
     * holds the latest keyword.
     */
    BaseSearchFragment[] fragments = new BaseSearchFragment[]{
            allFragment,
            infoFragment,
            infoVideoFragment,
            programFragment,
            movFragment,
            squareFragment,
            userFragment,
            shopFragment
    };

    @BindClick(R.id.tabAll)
    public void onTabAllClicked(View view) {
        // commitAllowingStateLoss lets the swap run even after the activity state is saved, but
        // the change may then not survive a restore. The view argument is not read.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, allFragment).commitAllowingStateLoss();
    }

    @BindClick(R.id.tabUser)
    public void onTabUserClicked(View view) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, userFragment).commitAllowingStateLoss();
    }

    @BindClick(R.id.tabSquare)
    public void onTabSquareClicked(View view) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, squareFragment).commitAllowingStateLoss();
    }

    @BindClick(R.id.tabProgram)
    public void onTabProgramClicked(View view) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, programFragment).commitAllowingStateLoss();
    }

    @BindClick(R.id.tabMov)
    public void onTabMovClicked(View view) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, movFragment).commitAllowingStateLoss();
    }

    @BindClick(R.id.tabInfo)
    public void onTabInfoClicked(View view) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, infoFragment).commitAllowingStateLoss();
    }

    @BindClick(R.id.tabInfoVideo)
    public void onTabInfoVideoClicked(View view) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, infoVideoFragment).commitAllowingStateLoss();
    }

    @BindClick(R.id.tabShop)
    public void onTabShopClicked(View view) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, shopFragment).commitAllowingStateLoss();
    }

    @BindClick(R.id.clearInput)
    public void onClearInputClicked(View view) {
        // The empty text reaches afterTextChanged, which hides this button, disables search and
        // shows the prompt again.
        editText.setText("");
    }

    @BindClick(R.id.menuSearch)
    public void onSearchClicked(View view) {

        // Trimmed, so "  shoes " searches for "shoes". A box holding only spaces starts nothing.
        String str = editText.getText().toString().trim();
        if (str.length() > 0) {
            startSearch(str);
        }
    }

    private void changeToTab(int tabResId) {
        try {
            // callOnClick runs the tab's click listener so the content is swapped, and setChecked
            // makes the radio group show that tab. Any exception, such as the id not being a
            // RadioButton, is ignored and the current tab stays.
            final RadioButton rbSubTab = (RadioButton) findViewById(tabResId);
            rbSubTab.callOnClick();
            rbSubTab.setChecked(true);
        } catch (Exception ee) {
        }
    }
    private void startSearch(String keyword) {
        // The keyword goes into every fragment first, so switching tabs afterwards shows results
        // for it rather than for the old word.
        for(BaseSearchFragment f : fragments) {
            f.setKeyword(keyword);
        }
        ViewUtil.hideSoftKeyboard(this);
        // A visible prompt means this is the first search since the box was empty. In that case
        // the prompt is hidden, All is selected and refreshed. Otherwise only the fragment now in
        // the content area refreshes.
        if (prompt.getVisibility() == View.VISIBLE) {
            prompt.setVisibility(View.GONE);
            changeToTab(R.id.tabAll);
            allFragment.refresh(keyword);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment instanceof BaseSearchFragment) {
                ((BaseSearchFragment)fragment).refresh(keyword);
            }
        }
    }

    /**
     * True for train search. Set from the arguments in init and read again by loadHotKeys.
     */
    boolean trainPrimary;

    @Override
    protected void init(Bundle arguments) {
        // arguments must be non-null. A missing flag means the general search.
        trainPrimary = arguments.getBoolean("KEY_B_TRAIN_PRIMARY", false);

        // The layout is set first, because the views used below come from it.
        setContentView(trainPrimary ? R.layout.search_train : R.layout.search);

        try {
            // The shop tab and its divider follow the mall setting. If reading the setting throws,
            // both keep the visibility the layout gives them.
            boolean mallOn = SystemConfigManager.getInstance().isMallOn();
            tabShop.setVisibility(mallOn ? View.VISIBLE : View.GONE);
            tabShopDivider.setVisibility(mallOn ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Seeds the chips from cached keys. A failure leaves hotKeys empty, which makes
            // loadHotKeys query the network.
            hotKeys.addAll(trainPrimary ? InfoManager.getInstance().getHotKeysForTrains() : InfoManager.getInstance().getHotKeys());
        } catch (Exception ee) {
        }

        // Every fragment gets the model before any of them is shown by onTabAllClicked at the end.
        for(BaseSearchFragment f : fragments) {
            f.setModel(model);
        }

        prompt.setVisibility(View.VISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows for any text, but search is enabled only for non-blank
                // text, so "   " shows the button but cannot be searched. Empty text shows the
                // prompt again, and nothing here hides it; only startSearch does.
                clearInput.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                menuSearch.setEnabled(s.toString().trim().length() > 0);
                if (s.length() == 0) {
                    prompt.setVisibility(View.VISIBLE);
                }
            }
        });
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of Enter searches, so one press runs one search. Returning
                // true keeps that event from reaching the box.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    onSearchClicked(view);
                    return true;
                }
                return false;
            }
        });

        // Draws the chips from the cached keys at once, then fetches keys if none were cached.
        reloadUiNow();
        loadHotKeys();

        // Shows the All tab at start. The handler ignores its view, so null is passed.
        onTabAllClicked(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the chip wrappers, which hold views and click listeners.
        hotKeyItems.clear();
    }
}
