/*
 * Lists official feeds filtered by body part, duration and difficulty. SelectPanel keeps the
 * labels the user taps and passes them on confirm to OnSelectListener, which maps them to enum
 * options and calls reloadFeeds. query gives each request a new session id and fetches the
 * official feeds only when forced or when FeedManager's cache is empty; otherwise it filters the
 * cache at once. QueryTask moves the filtering to a background thread, FilterTask drops any result
 * whose session is outdated, and reloadFeeds applies the rest on the UI thread.
 */
package com.valnovio.talrizo.module.movement.square;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedPageResponseBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

import java.util.Arrays;
import java.util.List;

@BindLayout(R.layout.st_feed_free)
public class SquareFreeActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;
    @BindView(R.id.partText)
    TextView partText;
    @BindView(R.id.partIndicator)
    ImageView partIndicator;
    @BindView(R.id.timeText)
    TextView timeText;
    @BindView(R.id.timeIndicator)
    ImageView timeIndicator;
    @BindView(R.id.sortText)
    TextView sortText;
    @BindView(R.id.sortIndicator)
    ImageView sortIndicator;

    SquareFreeAdapter adapter = new SquareFreeAdapter();

    /**
     * Id of the latest query; only nextSessionId changes it, and it and checkSession are
     * synchronized because FilterTask reads it from a background thread.
     */
    int sessionId;

    /**
     * Shows the loading view and runs a non-forced query. On success it replaces the adapter's
     * feeds and shows the no-result view when the list is empty; otherwise it passes the response
     * to showNetworkError.
     */
    private void reloadFeeds() {
        showDefaultLoading();
        query(false, new ActionTask.ResultCallback<FeedPageResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse action, final FeedPageResponseBean resp) {
                dismissLoading();
                if (ResponseBean.isSuccess(resp)) {
                    // The callback can arrive on a FilterTask background thread, so adapter
                    // changes are posted to the UI thread.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setStFeeds(resp.getData());
                            adapter.notifyDataSetChanged();
                            setNoResultVisibility(adapter.getRowCount() == 0);
                        }
                    });
                } else {
                    showNetworkError(resp);
                }
            }
        });
    }

    SelectPanel selectPanel;

    /**
     * Body-part choices; each label is both the text shown in the panel and the value read back
     * from the launching bundle.
     */
    enum PartOption {
        UnLimit("部位不限"), Xiong("胸部"), Bei("背部"), Jian("肩部"), Shou("手臂"), Tui("腿部"), Tun("臀部"), Fu("腹部"), QuanShen("全身"), LaShen("拉伸"),
        ;

        String label;

        PartOption(String label) {
            this.label = label;
        }

        /**
         * Exact-label linear search; an unknown or null label gives null, which callers treat like
         * UnLimit.
         */
        static PartOption find(String label) {
            for (PartOption o : values()) {
                if (o.label.equals(label)) {
                    return o;
                }
            }
            return null;
        }

        /**
         * UnLimit maps to null, so no part filter applies; every other option filters by its own
         * label.
         */
        public String toQueryValue() {
            switch (this) {
                case UnLimit:
                    return null;
                default:
                    return label;
            }
        }
    }

    /**
     * Duration choices, bounded in seconds by getMinSeconds and getMaxSeconds.
     */
    enum TimeOption {
        UnLimit("时间不限"), L_TEN("<10分钟"), TEN_TWENTY("10~20分钟"), TWENTY_THIRTY("20~30分钟"), M_THIRTY(">30分钟"),
        ;

        String label;

        TimeOption(String label) {
            this.label = label;
        }

        static TimeOption find(String label) {
            for (TimeOption o : values()) {
                if (o.label.equals(label)) {
                    return o;
                }
            }
            return null;
        }

        /**
         * Lower bound in seconds, e.g. 600 for TEN_TWENTY; UnLimit's value is never used because
         * query sends null for UnLimit.
         */
        Integer getMinSeconds() {
            switch (this) {
                case UnLimit:
                    return 0;
                case L_TEN:
                    return 40;
                case TEN_TWENTY:
                    return 60 * 10;
                case TWENTY_THIRTY:
                    return 60 * 20;
                case M_THIRTY:
                    return 60 * 30;
            }
            return null;
        }

        /**
         * Upper bound in seconds. M_THIRTY falls through to null, which FeedMatcher reads as no
         * upper limit, so that option keeps every feed of 1800 seconds or more. Example:
         * TWENTY_THIRTY accepts 1200 to 1800 inclusive.
         */
        Integer getMaxSeconds() {
            switch (this) {
                case UnLimit:
                    return Integer.MAX_VALUE;
                case L_TEN:
                    return 60 * 10;
                case TEN_TWENTY:
                    return 60 * 20;
                case TWENTY_THIRTY:
                    return 60 * 30;
            }
            return null;
        }
    }

    /**
     * Difficulty choices; getLevel gives the number compared with each feed's difficulty.
     */
    enum DifficultyOption {
        UnLimit("难度不限"), LOW("初级"), MID("中级"), HIGH("高级"),
        ;
        String label;

        DifficultyOption(String label) {
            this.label = label;
        }

        static DifficultyOption find(String label) {
            for (DifficultyOption o : values()) {
                if (o.label.equals(label)) {
                    return o;
                }
            }
            return null;
        }

        /**
         * LOW, MID and HIGH map to 1, 2 and 3; UnLimit's 0 is never sent, since query replaces
         * UnLimit with null.
         */
        Integer getLevel() {
            switch (this) {
                case UnLimit:
                    return 0;
                case LOW:
                    return 1;
                case MID:
                    return 2;
                case HIGH:
                    return 3;
                default:
                    return 1;
            }
        }

    }

    /**
     * The current choices; null means none was given and is treated like UnLimit throughout.
     */
    PartOption selectedPart;
    TimeOption selectedTime;
    DifficultyOption selectedDifficulty;


    /**
     * Restores the three choices from the bundle's labels, fills the panel with them, using the
     * UnLimit labels where a choice is missing, and starts the first load.
     */
    @Override
    protected void init(Bundle bundle) {
        listView.setAdapter(adapter);

        // A missing key gives a null label, which find turns into a null choice.
        selectedPart = PartOption.find(bundle.getString(KEY_S_PART));
        selectedTime = TimeOption.find(bundle.getString(KEY_S_TIME));
        selectedDifficulty = DifficultyOption.find(bundle.getString(KEY_S_DIFF));

        selectPanel = new SelectPanel(findViewById(R.id.selectView));
        selectPanel.setSelect((selectedPart == null ? PartOption.UnLimit : selectedPart).label,
                (selectedTime == null ? TimeOption.UnLimit : selectedTime).label,
                (selectedDifficulty == null ? DifficultyOption.UnLimit : selectedDifficulty).label
        );
        reloadFeeds();
        // Attached after the first reloadFeeds, so only later confirms reach it; each one stores
        // the new options, refreshes the header texts and reloads.
        selectPanel.listener = new OnSelectListener() {
            @Override
            public void onSelect(String partSelect, String timeSelect, String diffSelect) {
                selectedPart = PartOption.find(partSelect);
                selectedTime = TimeOption.find(timeSelect);
                selectedDifficulty = DifficultyOption.find(diffSelect);

                reloadUiNow();
                reloadFeeds();
            }
        };
        reloadUiNow();
    }

    /**
     * Back first closes an open select panel; the activity handles back normally only when the
     * panel was already hidden.
     */
    @Override
    public void onBackPressed() {
        if (selectPanel.hide()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * All three header texts open the same panel, which holds all three choice groups.
     */
    @BindClick(R.id.partText)
    public void onPartClicked(View v) {
        selectPanel.show();
    }

    @BindClick(R.id.timeText)
    public void onTimeClicked(View v) {
        selectPanel.show();
    }

    @BindClick(R.id.sortText)
    public void onSortClicked(View v) {
        selectPanel.show();
    }

    /**
     * Copies each chosen label into its header text; a null choice leaves that text unchanged.
     */
    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        if (selectedPart != null) {
            partText.setText(selectedPart.label);
        }
        if(selectedTime != null) {
            timeText.setText(selectedTime.label);
        }
        if(selectedDifficulty != null) {
            sortText.setText(selectedDifficulty.label);
        }

    }

    /**
     * Panel over a view with three choice containers and a confirm button. Taps change only its
     * three label fields and redraw that group; the activity learns of them only on confirm.
     */
    public static class SelectPanel {
        View rootView;
        String selectedPart;
        String selectedTime;
        String selectedDifficulty;

        OnSelectListener listener;

        public SelectPanel(View selectView) {
            this.rootView = selectView;
            // The panel hides before the listener runs, so the listener sees it closed.
            this.rootView.findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (listener != null) {
                        listener.onSelect(selectedPart, selectedTime, selectedDifficulty);
                    }
                }
            });
        }

        /**
         * Rebuilds the difficulty rows from the label list and marks the row equal to
         * selectedDifficulty as selected; tapping a row stores its label and rebuilds the group,
         * which moves the mark.
         */
        private void buildDifficultyItems() {
            final ViewGroup listView = (ViewGroup) rootView.findViewById(R.id.diffContainer);
            ViewUtil.buildSubItem(listView, R.layout.movement_list_of_part_2_selector_item,
                        Arrays.asList(DifficultyOption.UnLimit.label, DifficultyOption.LOW.label, DifficultyOption.MID.label, DifficultyOption.HIGH.label),
                        new ViewUtil.ItemUpdater<String>() {
                            @Override
                            public void updateUi(View itemView, Integer itemIndex, final String item) {
                                TextView radioButton = (TextView) itemView.findViewById(R.id.radioButton);
                                radioButton.setText(item);
                                radioButton.setSelected(item.equals(selectedDifficulty));
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectedDifficulty = item;
                                        buildDifficultyItems();
                                    }
                                });
                            }
                        }
            );
        }

        /**
         * Same pattern for body parts, with one row for each PartOption in declaration order.
         */
        private void buildPartItems() {
            ViewGroup listView = (ViewGroup) rootView.findViewById(R.id.partContainer);
            ViewUtil.buildSubItem(listView, R.layout.movement_list_of_part_2_selector_item,
                        Arrays.asList(PartOption.UnLimit.label, PartOption.Xiong.label,
                                PartOption.Bei.label, PartOption.Jian.label,
                                PartOption.Shou.label, PartOption.Tui.label,
                                PartOption.Tun.label, PartOption.Fu.label,
                                PartOption.QuanShen.label, PartOption.LaShen.label
                        ),
                        new ViewUtil.ItemUpdater<String>() {
                            @Override
                            public void updateUi(View itemView, Integer itemIndex, final String item) {
                                TextView radioButton = (TextView) itemView.findViewById(R.id.radioButton);
                                radioButton.setText(item);
                                radioButton.setSelected(item.equals(selectedPart));
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectedPart = item;
                                        buildPartItems();
                                    }
                                });
                            }
                        }
            );
        }

        private void buildTimeItems() {
            ViewGroup listView = (ViewGroup) rootView.findViewById(R.id.timeContainer);
            ViewUtil.buildSubItem(listView, R.layout.movement_list_of_part_2_selector_item,
                        Arrays.asList(TimeOption.UnLimit.label, TimeOption.L_TEN.label,
                                TimeOption.TEN_TWENTY.label, TimeOption.TWENTY_THIRTY.label,
                                TimeOption.M_THIRTY.label
                        ),
                        new ViewUtil.ItemUpdater<String>() {
                            @Override
                            public void updateUi(View itemView, Integer itemIndex, final String item) {
                                TextView radioButton = (TextView) itemView.findViewById(R.id.radioButton);
                                radioButton.setText(item);
                                radioButton.setSelected(item.equals(selectedTime));
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        selectedTime = item;
                                        buildTimeItems();
                                    }
                                });
                            }
                        }
            );
        }

        /**
         * Any visibility other than GONE counts as open; the return value tells onBackPressed
         * whether to consume the press.
         */
        public boolean hide() {
            if (rootView.getVisibility() != View.GONE) {
                rootView.setVisibility(View.GONE);
                return true;
            }
            return false;
        }

        public boolean show() {
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.setVisibility(View.VISIBLE);
                return true;
            }
            return false;
        }

        /**
         * The groups are built only here and in their own tap handlers, so this must run before
         * the panel is first shown.
         */
        public void setSelect(String partSelected, String timeSelected, String difficultySelect) {
            this.selectedPart = partSelected;
            this.selectedTime = timeSelected;
            this.selectedDifficulty = difficultySelect;

            buildDifficultyItems();
            buildTimeItems();
            buildPartItems();
        }
    }

    /**
     * Receives the panel's three labels on confirm; each enum's find maps them back to options.
     */
    interface OnSelectListener {
        void onSelect(String partSelected, String timeSelected, String difficultySelect);
    }

    static final String KEY_S_PART = "KEY_S_PART";
    static final String KEY_S_TIME = "KEY_S_TIME";
    static final String KEY_S_DIFF = "KEY_S_DIFF";

    // Each query gets a new id so that results of outdated queries can be dropped
    private synchronized int nextSessionId() {
        // Incremented before it is returned, so the first query gets 1 while the field starts at
        // 0.
        sessionId++;
        return sessionId;
    }

    /**
     * True only if no newer query has started since this id was issued.
     */
    final synchronized boolean checkSession(int session) {
        return this.sessionId == session;
    }

    /**
     * Builds the filter values, using null for any unset or UnLimit choice, and wraps them in a
     * QueryTask. Example: part UnLimit, time TEN_TWENTY and difficulty MID give null, 600, 1200
     * and 2.
     */
    private void query(boolean forceReload, ActionTask.ResultCallback<FeedPageResponseBean> callback) {
        // Taking the new id first makes any FilterTask still running for an older query see a
        // mismatch and drop its result.
        final int session = nextSessionId();
        final String filterPart = selectedPart == null || selectedPart == PartOption.UnLimit ? null : selectedPart.toQueryValue();
        final Integer filterMin = selectedTime == null || selectedTime == TimeOption.UnLimit ? null : selectedTime.getMinSeconds();
        final Integer filterMax = selectedTime == null || selectedTime == TimeOption.UnLimit ? null : selectedTime.getMaxSeconds();
        final Integer filterDiff = selectedDifficulty == null || selectedDifficulty == DifficultyOption.UnLimit ? null : selectedDifficulty.getLevel();

        final Runnable filterTask = new QueryTask(this, filterPart, filterMin, filterMax, filterDiff, session, callback);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FeedManager.getInstance().queryOfficalStFeed(getContext(), new ActionTask.ResultCallback<FeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedsResponseBean o) {
                        if (ResponseBean.isSuccess(o)) {
                            // Runs QueryTask, which moves the filtering onto the background queue.
                            filterTask.run();
                        } else {
                            // On a failed fetch the callback gets a fresh response carrying only
                            // the message; no session check is made here, so it runs even if a
                            // newer query has started.
                            if (callback != null) {
                                FeedPageResponseBean resp = new FeedPageResponseBean();
                                resp.setMessage(o == null ? null : o.getMessage());
                                callback.actionFinished(actionRequest, actionResponse, resp);
                            }
                        }

                    }
                });
            }
        };

        if (forceReload) {
            runnable.run();
        } else {
            List<FeedBean> offcialStFeeds = FeedManager.getInstance().getOfficalStFeeds();
            if (offcialStFeeds == null || offcialStFeeds.size() == 0) {
                runnable.run();
            } else {
                filterTask.run();
            }
        }

    }
}
