/*
 * Search screen that queries two sources at once, info items and topics, each held by its own
 * fragment. Every edit is forwarded to both fragments and toggles the hot-keyword list, clear
 * button and search button. Enter, the search button or a hot keyword calls startSearch, which
 * stores a new SearchTask in pendingSearch and runs it. The task's two result callbacks count down
 * a shared counter, and the last one calls handleSearchFinish only if that task is still
 * pendingSearch and its keyword still matches the input.
 */
package com.valnovio.talrizo.module.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class InfoAndTopicSearchActivity extends BaseActivityPh {
    private enum SearchScope {
        All, Info, Topic
    }

    /**
     * Filled once by loadHotKeys; its size decides whether the hot-keyword prompt can be shown at
     * all.
     */
    private List<HotKeyItem> hotKeyItems = new ArrayList<>();

    /**
     * Created with the activity and reused for every search; SearchTask calls them directly, and
     * showContentFragment swaps them into the content area.
     */
    InfoSearchFragment infoFragment = new InfoSearchFragment();
    TopicSearchFragment topicFragment = new TopicSearchFragment();


    /**
     * Trimmed input text. It is used to reject blank searches, and by the completion runnables to
     * check that a finished search still matches what is typed.
     */
    final String getSearchKeyword() {
        EditText editText = (EditText) findViewById(R.id.editText);
        return editText.getText().toString().trim();
    }

    /**
     * Hiding the keyboard is posted 50 ms later on the input view. The tabs appear only when info
     * hasItems and topic hasMore. If the fragment already shown still has results it is kept, so a
     * chosen tab survives a new search. Otherwise info is preferred over topic, and when neither
     * has results the no-result text appears.
     */
    final void handleSearchFinish(String keyword) {
        findViewById(R.id.editText).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtil.hideSoftKeyboard(getActivity());
            }
        }, 50);

        boolean hasInfo = infoFragment.hasItems();
        boolean hasTopic = topicFragment.hasMore();

        findViewById(R.id.searchTab).setVisibility(hasInfo && hasTopic ? View.VISIBLE : View.GONE);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == infoFragment && hasInfo) {
        } else if (fragment == topicFragment && hasTopic) {
        } else {
            if (hasInfo) {
                showContentFragment(infoFragment);
                setNoResultVisibility(View.GONE, "");
            } else if (hasTopic) {
                showContentFragment(topicFragment);
                setNoResultVisibility(View.GONE, "");
            } else {
                setNoResultVisibility(View.VISIBLE, "很遗憾，你想要的内容没找到");
            }
        }
    }

    /**
     * The latest SearchTask; completions from any other task fail the identity check and leave the
     * screen alone. It is set to null on back press so searches still running no longer update the
     * UI.
     */
    Runnable pendingSearch;

    @Override
    public void finish() {
        super.finish();
        exitFadeTransition();
    }

    /**
     * savedData must not be null, since its saved keyword is read at the end.
     */
    @Override
    protected void init(Bundle savedData) {
        setContentView(R.layout.info_topic_search);

        View tab = findViewById(R.id.searchTab);
        RadioButton tabInfo = (RadioButton) tab.findViewById(R.id.tabInfo);
        RadioButton tabTopic = (RadioButton) tab.findViewById(R.id.tabTopic);

        // The tabs stay hidden until results of both kinds exist. The radio listeners react only
        // when a button becomes checked, so unchecking does nothing.
        tab.setVisibility(View.GONE);
        tabInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showContentFragment(infoFragment);
                }
            }
        });
        tabTopic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showContentFragment(topicFragment);
                }
            }
        });

        // Hot keys must load before setHotKeysVisibility, which checks how many items exist.
        loadHotKeys();
        setHotKeysVisibility(View.VISIBLE);
        setNoResultVisibility(View.GONE, null);

        final View clearInput = findViewById(R.id.clearInput);
        final EditText editText = (EditText) findViewById(R.id.editText);
        final View menuSearch = findViewById(R.id.menuSearch);

        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // The trimmed text enables search and hides hot keys, but the raw text drives the
            // clear button. Input of only spaces therefore shows the clear button while search
            // stays disabled.
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                String s = editText.getText().toString();
                String keyword = s.trim();
                menuSearch.setEnabled(keyword.length() > 0);
                setHotKeysVisibility(keyword.length() == 0 ? View.VISIBLE : View.GONE);
                clearInput.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

                // Each fragment sees the untrimmed text on every change, and the tab row is
                // recomputed right after with the same rule as handleSearchFinish.
                infoFragment.handleInputTextChang(getContext(), s);
                topicFragment.handleInputTextChang(getContext(), s);

                findViewById(R.id.searchTab).setVisibility(infoFragment.hasItems() && topicFragment.hasMore() ? View.VISIBLE : View.GONE);

                // The no-result message is hidden only when the input becomes blank; other edits
                // leave it until the next search finishes.
                if (keyword.length() == 0) {
                    setNoResultVisibility(View.GONE, "");
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Acts on key release only. Returning true consumes the release even when the
                // input is blank, while other keys and key presses fall through.
                if ((i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER) && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    String searchKeyword = getSearchKeyword();
                    if (searchKeyword.length() > 0) {
                        startSearch(searchKeyword);
                    }
                    return true;
                }
                return false;
            }
        });

        menuSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String s = getSearchKeyword();
                if (s.length() > 0) {
                    startSearch(s);
                }
            }
        });
        clearInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // setText already fires the watcher with empty text; the fragments are then given
                // the empty input directly again before the keyboard reopens.
                editText.setText("");
                infoFragment.handleInputTextChang(getContext(), "");
                topicFragment.handleInputTextChang(getContext(), "");
                showSoftKeyboard();
                setNoResultVisibility(View.GONE, null);
            }
        });

        // A non-blank saved keyword is put in the box and the search button is clicked, which
        // takes the same path as a manual search.
        String keyword = savedData.getString("KEY_S_KEYWORD");
        if (keyword != null && keyword.trim().length() > 0) {
            editText.setText(keyword);
            menuSearch.callOnClick();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier n) {

    }

    /**
     * Clearing pendingSearch makes every completion still on its way fail the pendingSearch check,
     * so late results cannot redraw the screen. The activity finishes here only when the input is
     * blank.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissLoading();
        pendingSearch = null;
        if (getSearchKeyword().length() == 0) {
            finish();
        }
    }

    private void showSoftKeyboard() {
        EditText editText = (EditText) findViewById(R.id.editText);
        ViewUtil.showSoftKeyboard(getActivity(), editText);
    }

    /**
     * A LinkedHashSet keeps the manager's order and drops repeats, and a null result leaves the
     * list empty with the prompt hidden. Each item view is inflated without attaching, then added
     * after the container is cleared.
     */
    private void loadHotKeys() {
        LinkedHashSet<String> keywords = new LinkedHashSet<>();

        LinkedHashSet<String> hotkeys = InfoManager.getInstance().getHotKeys();
        if (hotkeys != null) {
            keywords.addAll(hotkeys);
        }

        ViewGroup container = (ViewGroup) findViewById(R.id.hotKeys);
        for (String key : keywords) {
            hotKeyItems.add(new HotKeyItem(SearchScope.All, getLayoutInflater().inflate(R.layout.search_prompt_hot_item, container, false), key));
        }

        container.removeAllViews();
        for (HotKeyItem hotKeyItem : hotKeyItems) {
            container.addView(hotKeyItem.view);
        }

    }

    private void setHotKeysVisibility(int visibility) {
        // With no hot keys the prompt stays GONE, whatever visibility is asked for.
        findViewById(R.id.prompt).setVisibility(hotKeyItems.size() > 0 ? visibility : View.GONE);
    }

    private void setNoResultVisibility(int visibility, String desc) {
        View noResult = findViewById(R.id.noResult);
        TextView noResultText = (TextView) findViewById(R.id.noResultText);
        noResult.setVisibility(visibility);
        noResultText.setText(desc);
    }

    private void showContentFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the swap run even after the activity's state is saved,
        // where commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

    /**
     * One hot-keyword row, holding its scope, inflated view and keyword, wired for clicks as soon
     * as it is built.
     */
    class HotKeyItem {
        SearchScope type;
        View view;
        String keyword;

        HotKeyItem(SearchScope type, View view, String keyword) {
            this.type = type;
            this.view = view;
            this.keyword = keyword;

            update(view, keyword);
        }


        private void update(View view, final String keyword) {
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(keyword);

            // Setting the text first runs the watcher, so the fragments see the keyword before
            // startSearch begins; the click is logged after the search starts.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EditText) findViewById(R.id.editText)).setText(keyword);
                    InfoAndTopicSearchActivity.this.startSearch(keyword);
                    EventLogger.logEvent("click_find_search_hot_word");
                }
            });
        }

    }

    /**
     * Replacing pendingSearch before running makes any earlier task's completions fail their
     * identity check.
     */
    private void startSearch(String keyword) {
        pendingSearch = new SearchTask(this, keyword);
        pendingSearch.run();
    }

}
