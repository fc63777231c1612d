/*
 * Shows training programs as a pinned-header list with up to three sections: plans the user has
 * joined, the first three recommended programs plus an optional profile prompt, and finished
 * plans. On start, the fragment may query the program list through ProgramManager and refreshes
 * recommendations on a background thread. reloadUi then rebuilds the three SectionItem fields from
 * cached train plans and recommendation ids and hands them to ViewAdapter. ViewAdapter binds each
 * row to an ItemViewHolder that shows one of four sub-layouts chosen by section. checkPlayCount
 * requests per-program stats, and each reply triggers a redraw that reads the cached counts.
 */
package com.valnovio.talrizo.module.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.response.ProgramStatResponseBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.data.SimpleCache;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.pinnedheader.PinnedHeaderListView;
import com.talrizo.core.ui.listview.pinnedheader.SectionItem;
import com.talrizo.core.ui.listview.pinnedheader.ViewHolderSectionAdapter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.helper.ActivityNavigator;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TrainFragment2 extends BaseFragmentPh {

    /**
     * Passed to the login flow started from the profile prompt's complete button. onActivityResult
     * matches this code to continue to profile settings after a successful login.
     */
    private static final int REQUEST_CODE_LOGIN_FOR_COMPLETE = 10001;

    /**
     * The adapter identifies sections by reference, so these three objects must stay the same
     * instances. reloadUi clears and refills them instead of replacing them.
     */
    SectionItem<ProgramBean> myTrains;
    SectionItem<ProgramBean> recommendTrains;
    SectionItem<ProgramBean> finishedTrains;
    ViewAdapter viewAdapter;

    /**
     * Set to true only after a successful program query. Once it is true and the visible list is
     * non-empty, updatePrograms skips the network query on later starts.
     */
    private boolean hasUpdateProgram;

    /**
     * Sections and the adapter are created here so they already exist when init attaches the
     * adapter to the list view.
     */
    public TrainFragment2() {
        this.myTrains = new SectionItem<ProgramBean>();
        this.recommendTrains = new SectionItem<ProgramBean>();
        this.finishedTrains = new SectionItem<ProgramBean>();
        this.viewAdapter = new ViewAdapter();
    }

    /**
     * Only the login-for-complete code is handled here; other codes go to the base class. A
     * cancelled login does nothing, and RESULT_OK moves on to profile settings.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN_FOR_COMPLETE) {
            if (resultCode == Activity.RESULT_OK) {
                FlowUtil.startProfileSetting(getIContext());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * updatePrograms may start a network query while recommendations are recomputed off the UI
     * thread. reloadUi is posted back to the UI thread because it changes the adapter, so the list
     * can be rebuilt more than once per start.
     */
    @Override
    public void onStart() {
        super.onStart();
        updatePrograms();
        runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                updateRecommend();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadUi(model);
                    }
                });
            }
        });
    }

    /**
     * Requests fresh play counts whenever the base class reports a restart, so counts shown in
     * every section are re-read.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        checkPlayCount();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_train2, container, false);
    }

    /**
     * Runs after the layout exists. It sets the section titles, wires clicks, and fills the list
     * from whatever is already cached.
     */
    @Override
    protected void init(final Bundle args) {
        myTrains.setTitle("我的训练");
        recommendTrains.setTitle("推荐训练");
        finishedTrains.setTitle("已完成的训练");

        final PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.listView);
        listView.setPinAdapter(viewAdapter);
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onSectionClick(final AdapterView<?> adapterView, final View view, final int section, final long id) {
            }

            // Clicks on the placeholder prompt are ignored here because that row has its own
            // complete button. For a real program, its newest mark is removed before its details
            // open, so the new indicator is gone on the next bind.
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int section, final int position, final long id) {
                Object o = viewAdapter.getItem(section, position);
                // Integer.MIN_VALUE is the id given to the placeholder entry in reloadUi.
                if (o instanceof ProgramBean && ((ProgramBean) o).getId() != Integer.MIN_VALUE) {
                    ProgramManager.getInstance().removeNewestPrograms(getApplicationContext(), ((ProgramBean)o).getId());
                    FlowUtil.startProgramDetail(getIContext(), ((ProgramBean) o).getId(), null, null);
                }
            }
        });
        reloadUi(model);
    }

    /**
     * The query runs when no query has yet succeeded, or when the visible list is null or empty.
     * For example, on a first start the flag is false, so the query runs. On a later start with
     * five visible programs and the flag set, nothing is requested. With an empty list, the query
     * runs again regardless of the flag.
     */
    private void updatePrograms() {
        List<ProgramBean> programs = ProgramManager.getInstance().getAllProgramsVisible();
        if (!hasUpdateProgram || programs == null || programs.size() == 0) {
            // Captured before the query: when nothing was cached, recommendations are recomputed
            // after the programs arrive, before the reload is posted.
            final boolean needUpdateRecommend = programs == null || programs.size() == 0;
            ProgramManager.getInstance().queryPrograms(getApplicationContext(), new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean result) {
                    // Requires transport success, a non-null result and a successful result. Any
                    // failure leaves hasUpdateProgram false, so the next onStart retries.
                    if (response.isSuccess() && result != null && result.isSuccess()) {
                        hasUpdateProgram = true;
                        if (needUpdateRecommend) {
                            // Called before the reload is posted, so reloadUi reads the updated
                            // recommendation list.
                            updateRecommend();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadUi(model);
                            }
                        });
                        // Play counts are requested after a successful load so that newly loaded
                        // programs also get stats.
                        checkPlayCount();
                    }
                }
            });
        }
    }

    private void updateRecommend() {
        ProgramManager.getInstance().updateProgramRecomend();
    }

    /**
     * Sends one stat request per visible program. Each non-null stat posts a UI update, so N
     * programs can cause up to N redraws. If the adapter has no rows, recommendations are
     * recomputed and the whole list is rebuilt. Otherwise notifyDataSetChanged makes bound rows
     * re-read getCachedProgramState. Any exception thrown while the requests are sent is
     * swallowed.
     */
    public void checkPlayCount() {
        try {
            List<ProgramBean> programBeans = ProgramManager.getInstance().getAllProgramsVisible();
            // A null program list sends no requests.
            if (programBeans != null) {
                for (ProgramBean programBean : programBeans) {
                    ProgramManager.getInstance().queryProgramState(getContext(), programBean.getId(), new ActionTask.ResultCallback<ProgramStatResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, ProgramStatResponseBean statResp) {
                            ProgramStatBean result = statResp != null ? statResp.getProgramStat() : null;
                            if (result != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (viewAdapter.getCount() == 0) {
                                            updateRecommend();
                                            reloadUi(model);
                                        } else {
                                            viewAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Rebuilds all three sections from ProgramManager's cached plans and recommendations, then
     * refreshes the adapter. It must run on the UI thread, as its callers arrange.
     */
    @Override
    protected void reloadUi(final ModelNotifier model) {
        myTrains.clear();
        finishedTrains.clear();
        List<TrainPlan> trains = ProgramManager.getInstance().getTrainPlans();
        if (trains.size() > 0) {
            // Most recently updated (or begun) plans first
            Collections.sort(trains, new Comparator<TrainPlan>() {
                @Override
                public int compare(final TrainPlan lhs, final TrainPlan rhs) {
                    // Update times are compared only when both plans have a positive one.
                    // Otherwise begin times decide. The order is descending in both cases. For
                    // example, lhs with update 0 against rhs with update 500 falls back to
                    // comparing begin times.
                    if (lhs.getUpdateTime() > 0 && rhs.getUpdateTime() > 0) {
                        return lhs.getUpdateTime() > rhs.getUpdateTime() ? -1 : lhs.getUpdateTime() == rhs.getUpdateTime() ? 0 : 1;
                    } else {
                        return lhs.getBeginTime() > rhs.getBeginTime() ? -1 : lhs.getBeginTime() == rhs.getBeginTime() ? 0 : 1;
                    }
                }
            });

            for (TrainPlan trainPlan : trains) {
                // Joined plans go to my trains. Plans not joined go to finished only when their
                // round is greater than 1, and any other plan is left out. A plan whose program is
                // not cached is skipped.
                if (trainPlan.isJoin()) {
                    ProgramBean programBean = ProgramManager.getInstance().getCachedProgram(trainPlan.getProgramId());
                    if (programBean != null) {
                        myTrains.add(programBean);
                    }
                } else {
                    if (trainPlan.getRound() > 1) {
                        ProgramBean programBean = ProgramManager.getInstance().getCachedProgram(trainPlan.getProgramId());
                        if (programBean != null) {
                            finishedTrains.add(programBean);
                        }
                    }
                }
            }
        }
        recommendTrains.clear();
        List<Integer> recommend = ProgramManager.getInstance().getProgramRecommend();
        // Only the first three ids are examined, and uncached ones are skipped without a
        // replacement. For example, ids 4, 9, 12, 15 with 9 uncached yield 4 and 12 only, because
        // 15 is never reached.
        for (int i = 0; i < recommend.size() && i < 3; i++) {
            ProgramBean programBean = ProgramManager.getInstance().getCachedProgram(recommend.get(i));
            if (programBean != null) {
                recommendTrains.add(programBean);
            }
        }

        // Placeholder entry that shows the "complete your profile" prompt
        if (recommendTrains.size() > 0 && !(ContextManager.getInstance().isLoggedIn() && ContextManager.getInstance().isHealthyDataPerfect(ContextManager.getInstance().getCurrentUser()))) {
            final ProgramBean fake = new ProgramBean();
            // This sentinel id is what onItemClick and onItemBindViewHolder check to recognise the
            // prompt.
            fake.setId(Integer.MIN_VALUE);
            recommendTrains.add(fake);
        }

        // The section list starts empty, then non-empty sections are added in a fixed order: my,
        // recommended, finished. Empty sections get no header. Which section is index 0 therefore
        // depends on the data, and the header binding relies on that.
        viewAdapter.setSections();
        if (myTrains.size() > 0) {
            viewAdapter.addSections(myTrains);
        }
        if (recommendTrains.size() > 0) {
            viewAdapter.addSections(recommendTrains);
        }
        if (finishedTrains.size() > 0) {
            viewAdapter.addSections(finishedTrains);
        }

        // Needed even when all sections are empty, so that stale rows disappear.
        viewAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the section header's title, its add button and the new-program badge. ViewAdapter
     * controls when the button and badge are visible.
     */
    static class HeaderViewHolder extends AdapterViewHolder {
        TextView title;
        View addButton;
        View badgeNew;

        public HeaderViewHolder(final View view) {
            super(view);
            title = (TextView) findViewById(R.id.textView);
            addButton = findViewById(R.id.add);
            badgeNew = findViewById(R.id.badgeNew);
        }
    }

    /**
     * Wraps one inflated row containing four alternative sub-layouts. Each bind shows exactly one
     * of them and clears image memory in the other three. A recycled row may have held a different
     * section's image.
     */
    static class ItemViewHolder extends AdapterViewHolder {

        View my;
        View recommend;
        View recommendPrompt;
        View finished;

        My viewMy;
        Recommend viewRecommend;
        RecommendPrompt viewRecommendPrompt;
        Finished viewFinished;

        public ItemViewHolder(final View view) {
            super(view);
            my = findViewById(R.id.fragment_train_item_my);
            recommend = findViewById(R.id.fragment_train_item_recommend);
            recommendPrompt = findViewById(R.id.fragment_train_item_recommend_prompt);
            finished = findViewById(R.id.fragment_train_item_finished);

            viewMy = new My(my);
            viewRecommend = new Recommend(recommend);
            viewRecommendPrompt = new RecommendPrompt(recommendPrompt);
            viewFinished = new Finished(finished);
        }

        /**
         * Each show method leaves one sub-layout visible and calls clear on the three hidden ones.
         */
        private void showMy() {
            my.setVisibility(View.VISIBLE);
            recommend.setVisibility(View.GONE);
            recommendPrompt.setVisibility(View.GONE);
            finished.setVisibility(View.GONE);

            viewRecommend.clear();
            viewRecommendPrompt.clear();
            viewFinished.clear();
        }

        private void showRecommend() {
            my.setVisibility(View.GONE);
            recommend.setVisibility(View.VISIBLE);
            recommendPrompt.setVisibility(View.GONE);
            finished.setVisibility(View.GONE);

            viewMy.clear();
            viewRecommendPrompt.clear();
            viewFinished.clear();
        }

        private void showRecommendPrompt() {
            my.setVisibility(View.GONE);
            recommend.setVisibility(View.GONE);
            recommendPrompt.setVisibility(View.VISIBLE);
            finished.setVisibility(View.GONE);

            viewMy.clear();
            viewRecommend.clear();
            viewFinished.clear();
        }

        private void showFinished() {
            my.setVisibility(View.GONE);
            recommend.setVisibility(View.GONE);
            recommendPrompt.setVisibility(View.GONE);
            finished.setVisibility(View.VISIBLE);

            viewMy.clear();
            viewRecommend.clear();
            viewRecommendPrompt.clear();
        }

        /**
         * Renders a joined plan: its image, title, completion percentage or free-training count,
         * the play count, and today's status.
         */
        class My {
            LazyLoadingImageView itemBackground;
            TextView itemTitle;
            TextView itemPercent;
            View itemCountContainer;
            TextView itemCount;
            TextView indicator;

            My(View view) {
                itemBackground = (LazyLoadingImageView) view.findViewById(R.id.itemBackground);
                itemTitle = (TextView) view.findViewById(R.id.itemTitle);
                itemPercent = (TextView) view.findViewById(R.id.itemPercent);
                itemCountContainer = view.findViewById(R.id.itemCountContainer);
                itemCount = (TextView) itemCountContainer.findViewById(R.id.itemCount);
                indicator = (TextView) view.findViewById(R.id.indicator);
            }

            void update(final ProgramBean programBean) {
                // Rows in this section come from joined train plans in reloadUi, so a plan is
                // expected for this id.
                TrainPlan trainPlan = ProgramManager.getInstance().getTrainPlan(programBean.getId());
                int count = ProgramManager.getInstance().getTrainPlanFinishedCountUnRest(trainPlan);

                int allSize = programBean.getProgramDailyList() != null ? programBean.getProgramDailyList().size() : 0;
                // Counts finished non-rest items against the length of the daily list. For
                // example, 7 finished out of 20 gives round(35.0) = 35. An empty or null list
                // gives 0, which avoids dividing by zero.
                int percent = allSize > 0 ? Math.round(count * 100f / allSize) : 0;

                itemBackground.setImageIdLarge(programBean.getPhoto());
                itemTitle.setText(programBean.getTitle());

                // Stats appear only after checkPlayCount has cached them, so the count row is
                // hidden until then.
                ProgramStatBean stat = ProgramManager.getInstance().getCachedProgramState(programBean.getId());
                if (stat != null) {
                    itemCountContainer.setVisibility(View.VISIBLE);
                    itemCount.setText(stat.getPlayCount() + "人训练过");
                } else {
                    itemCountContainer.setVisibility(View.GONE);
                }

                // Modes 0 and 1 show a percentage and today's status; any other mode shows the
                // number of dailies with a free-training label. Having no plan item for today
                // counts as finished, and the indicator is selected only while today is
                // unfinished.
                if (trainPlan.getMode() == 0 || trainPlan.getMode() == 1) {
                    itemPercent.setText("完成" + percent + "%");

                    TrainPlan.PlanItem item = ProgramManager.getInstance().getTrainPlanItemToday(trainPlan);
                    boolean isTodayFinished = item == null || item.getFinishTime() != null;
                    indicator.setText(isTodayFinished ? "今日已完成" : "今日未完成");
                    indicator.setSelected(!isTodayFinished);

                } else {
                    // A dash replaces the count when the program has no daily list.
                    itemPercent.setText((programBean.getProgramDailyList() != null ? programBean.getProgramDailyList().size() + "" : "-") + "次");
                    indicator.setText("自由训练");
                    indicator.setSelected(true);
                }
            }

            void clear() {
                ViewUtil.clearViewMemory(itemBackground);
            }
        }

        /**
         * Renders a recommended program: its image, title, number of dailies, a difficulty rating,
         * the play count, and a new indicator.
         */
        class Recommend {
            LazyLoadingImageView itemBackground;
            TextView itemTitle;
            TextView itemTimes;
            RatingBar itemDiff;
            View indicator;
            View itemCountContainer;
            TextView itemCount;

            Recommend(View view) {
                itemBackground = (LazyLoadingImageView) view.findViewById(R.id.itemBackground);
                itemTitle = (TextView) view.findViewById(R.id.itemTitle);
                itemTimes = (TextView) view.findViewById(R.id.itemTimes);
                itemDiff = (RatingBar) view.findViewById(R.id.itemDiff);
                indicator = view.findViewById(R.id.indicator);
                itemCountContainer = view.findViewById(R.id.itemCountContainer);
                itemCount = (TextView) itemCountContainer.findViewById(R.id.itemCount);
            }

            void update(final ProgramBean programBean) {
                itemBackground.setImageIdLarge(programBean.getPhoto());
                itemTitle.setText(programBean.getTitle());

                itemTimes.setText((programBean.getProgramDailyList() != null ? programBean.getProgramDailyList().size() + "" : "0") + "次");

                // The rating bar's maximum is set to 3 on every bind before the program's
                // difficulty is applied.
                itemDiff.setMax(3);
                itemDiff.setRating(programBean.getDifficulty());

                ProgramStatBean stat = ProgramManager.getInstance().getCachedProgramState(programBean.getId());
                if (stat != null) {
                    itemCountContainer.setVisibility(View.VISIBLE);
                    itemCount.setText(stat.getPlayCount() + "人训练过");
                } else {
                    itemCountContainer.setVisibility(View.GONE);
                }

                // The newest flag is cleared by the list's item click through
                // removeNewestPrograms, which hides this indicator on the next bind.
                boolean isNew = ProgramManager.getInstance().isNewest(programBean.getId());
                indicator.setVisibility(isNew ? View.VISIBLE : View.GONE);
            }

            void clear() {
                ViewUtil.clearViewMemory(itemBackground);
            }
        }

        /**
         * The placeholder row shows a fixed asset background and ignores the bean it is given. Its
         * button listener is attached by ViewAdapter.
         */
        class RecommendPrompt {
            LazyLoadingImageView itemBackground;
            View completeButton;

            RecommendPrompt(View view) {
                itemBackground = (LazyLoadingImageView) view.findViewById(R.id.itemBackground);
                completeButton = view.findViewById(R.id.completeButton);
            }

            void update(final ProgramBean programBean) {
                itemBackground.setImageIdLarge("ft-info/talrizo_user_profile_complete_prompt_bg.png");
            }

            void clear() {
                ViewUtil.clearViewMemory(itemBackground);
            }
        }

        /**
         * Renders a finished plan with the date of its most recent activity next to the title,
         * count and play count.
         */
        class Finished {
            LazyLoadingImageView itemBackground;
            TextView itemTitle;
            TextView itemTimes;
            TextView itemTime;
            View itemCountContainer;
            TextView itemCount;

            Finished(View view) {
                itemBackground = (LazyLoadingImageView) view.findViewById(R.id.itemBackground);
                itemTitle = (TextView) view.findViewById(R.id.itemTitle);
                itemTimes = (TextView) view.findViewById(R.id.itemTimes);
                itemTime = (TextView) view.findViewById(R.id.itemTime);
                itemCountContainer = view.findViewById(R.id.itemCountContainer);
                itemCount = (TextView) itemCountContainer.findViewById(R.id.itemCount);
            }

            void update(final ProgramBean programBean) {
                itemBackground.setImageIdLarge(programBean.getPhoto());
                itemTitle.setText(programBean.getTitle());

                itemTimes.setText((programBean.getProgramDailyList() != null ? programBean.getProgramDailyList().size() + "" : "0") + "次");

                TrainPlan trainPlan = ProgramManager.getInstance().getTrainPlan(programBean.getId());
                TrainPlan.PlanItem lastItem = null;
                if (trainPlan.getPlanItems() != null && trainPlan.getPlanItems().size() > 0) {
                    lastItem = (TrainPlan.PlanItem) trainPlan.getPlanItems().get(trainPlan.getPlanItems().size() - 1);
                }
                // The free item may be absent, and its finish time is then left out.
                TrainPlan.FreeItem latestFreeItem = TrainPlan.getFreeItem(trainPlan, trainPlan.getFreeDailyId());
                long mTime = 0;
                // The date is the latest of three values: the last plan item's finish time, the
                // current free item's finish time and the plan's update time. For example, 1000,
                // 1500 and 1200 give 1500. If all three are zero, the epoch date is shown.
                if (lastItem != null && lastItem.getFinishTime() != null) {
                    mTime = lastItem.getFinishTime();
                }
                if (latestFreeItem != null && latestFreeItem.getFinishTime() != null) {
                    mTime = Math.max(mTime, latestFreeItem.getFinishTime());
                }
                Date modifiedTime = new Date(Math.max(mTime, trainPlan.getUpdateTime()));
                Date now = new Date();
                // Both Date values use the same year offset, so comparing them directly still
                // shows whether the date falls in the current year. The year is written out only
                // when it differs.
                if (modifiedTime.getYear() == now.getYear()) {
                    itemTime.setText(DateFormat.format("MM-dd", modifiedTime));
                } else {
                    itemTime.setText(DateFormat.format("yyyy-MM-dd", modifiedTime));
                }

                ProgramStatBean stat = ProgramManager.getInstance().getCachedProgramState(programBean.getId());
                if (stat != null) {
                    itemCountContainer.setVisibility(View.VISIBLE);
                    itemCount.setText(stat.getPlayCount() + "人训练过");
                } else {
                    itemCountContainer.setVisibility(View.GONE);
                }
            }

            void clear() {
                ViewUtil.clearViewMemory(itemBackground);
            }
        }
    }

    /**
     * Connects the three sections to header and item holders. Rows are matched to sections by
     * comparing SectionItem references.
     */
    class ViewAdapter extends ViewHolderSectionAdapter<HeaderViewHolder, ItemViewHolder> {
        @Override
        public TrainFragment2.HeaderViewHolder onHeaderCreateViewHolder(final ViewGroup parent, final int section) {
            return new TrainFragment2.HeaderViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_train_item_header, parent, false));
        }

        @Override
        public void onHeaderBindViewHolder(final TrainFragment2.HeaderViewHolder headerViewHolder, final int section, final boolean isSticky) {
            SectionItem<ProgramBean> item = getSectionItem(section);

            headerViewHolder.title.setText(item.getTitle());
            // The add button and badge appear only on the first section's header or on the pinned
            // sticky copy. For example, with no joined plans the recommended section becomes
            // section 0 and shows them.
            headerViewHolder.addButton.setVisibility(section == 0 || isSticky ? View.VISIBLE : View.GONE);
            boolean hasScanNewProgram = ProgramManager.getInstance().hasNewestUnread();
            // A stored value of 1 means the add button was pressed once. From then on the badge
            // stays hidden even when hasNewestUnread reports unread programs, and the default of
            // -1 leaves that result unchanged.
            int hasScan = SimpleCache.getInstance().getInt("KEY_I_HAS_SCAN_NEW_PROGRAM", -1);
            hasScanNewProgram = hasScan == 1 ? false : hasScanNewProgram;
            headerViewHolder.badgeNew.setVisibility(section == 0 || isSticky ? (hasScanNewProgram ? View.VISIBLE : View.GONE) : View.GONE);
            // The listener is attached again on every bind. A click sets the stored flag, saves it
            // asynchronously, then opens the full program and video list.
            headerViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    SimpleCache.getInstance().putInt("KEY_I_HAS_SCAN_NEW_PROGRAM", 1);
                    SimpleCache.getInstance().saveAsync();
                    ActivityNavigator.startProgramsAndVideosAll(getIContext());
                }
            });
        }

        @Override
        public TrainFragment2.ItemViewHolder onItemCreateViewHolder(final ViewGroup parent, final int section, final int position) {
            return new TrainFragment2.ItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_train_item, parent, false));
        }

        @Override
        public void onItemBindViewHolder(final TrainFragment2.ItemViewHolder itemViewHolder, final int section, final int position) {
            SectionItem<ProgramBean> item = getSectionItem(section);

            // Reference comparison, so reloadUi must refill the same section objects.
            if (item == myTrains) {
                itemViewHolder.showMy();
                itemViewHolder.viewMy.update((ProgramBean) getItem(section, position));
            } else if (item == recommendTrains) {

                ProgramBean programBean = (ProgramBean) getItem(section, position);
                // The sentinel entry gets the prompt layout. Its button starts login with the
                // request code when the user is logged out, and opens profile settings otherwise.
                if (programBean.getId() == Integer.MIN_VALUE) {
                    itemViewHolder.showRecommendPrompt();
                    itemViewHolder.viewRecommendPrompt.update((ProgramBean) getItem(section, position));
                    itemViewHolder.viewRecommendPrompt.completeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (!ContextManager.getInstance().isLoggedIn()) {
                                FlowUtil.startLogin(getIContext(), null, REQUEST_CODE_LOGIN_FOR_COMPLETE);
                            } else {
                                FlowUtil.startProfileSetting(getIContext());
                            }
                        }
                    });

                } else {
                    itemViewHolder.showRecommend();
                    itemViewHolder.viewRecommend.update((ProgramBean) getItem(section, position));
                }
            } else if (item == finishedTrains) {
                itemViewHolder.showFinished();
                itemViewHolder.viewFinished.update((ProgramBean) getItem(section, position));
            }
        }
    }
}
