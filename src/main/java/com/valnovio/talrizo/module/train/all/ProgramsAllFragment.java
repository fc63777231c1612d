/*
 * Shows every visible training program in one list, with programs not yet joined first and joined
 * programs after them, and opens a program's detail screen when its row is tapped. reloadUi asks
 * ProgramManager for the visible programs, splits them by whether their TrainPlan is joined,
 * orders both groups and hands the result to the shared ViewAdapter. When binding, the adapter
 * checks the joined state again for each row and fills either the joined-program layout or the
 * recommendation layout inside one reusable item view. ProgramManager is the single source for
 * plans, the newest flags and cached play counts.
 */
package com.valnovio.talrizo.module.train.all;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.data.TrainPlan;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.ui.adapter.AdapterViewHolder;
import com.talrizo.core.ui.adapter.ViewHolderAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProgramsAllFragment extends BaseFragmentPh {
    /**
     * The single adapter for the list; reloadUi swaps its programs list and onRestart only asks it
     * to rebind rows.
     */
    ViewAdapter viewAdapter = new ViewAdapter();

    public ProgramsAllFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_listview_overscroll, container, false);
    }

    @Override
    protected void init(Bundle state) {
        ListView listView = ((ListView) findViewById(R.id.listView));
        listView.setBackgroundColor(getResources().getColor(R.color.common_dark));

        // Added as a header, so the list's item positions include it; the click handler below
        // relies on a type check rather than on position arithmetic.
        listView.addHeaderViewAboveRefreshHeader(LayoutInflater.from(getContext()).inflate(R.layout.common_divider_h_down, null));

        listView.setAdapter(viewAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only ProgramBean items react; any other object at the tapped position, or null,
                // is ignored.
                Object o = adapterView.getItemAtPosition(position);
                if (o instanceof ProgramBean) {
                    // The newest mark is cleared before the detail screen opens, so when the user
                    // comes back and onRestart rebinds, the row's newest indicator is hidden.
                    ProgramManager.getInstance().removeNewestPrograms(getApplicationContext(), ((ProgramBean) o).getId());
                    FlowUtil.startProgramDetail(getIContext(), ((ProgramBean) o).getId(), null, null);
                }
            }
        });

        // Fills the list once the view exists; model is whatever BaseFragmentPh holds at this
        // point.
        reloadUi(model);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds rows with the manager's current state but keeps the existing order; order only
        // changes when reloadUi runs.
        viewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void reloadUi(ModelNotifier lastModel) {
        List<ProgramBean> programs = new ArrayList<>();
        List<ProgramBean> joined = new ArrayList<>();
        // The list is rebuilt on every call, so a program that was joined since the last call
        // moves into the joined group.
        List<ProgramBean> all = ProgramManager.getInstance().getAllProgramsVisible();
        for (ProgramBean programBean : all) {
            TrainPlan trainPlan = ProgramManager.getInstance().getTrainPlan(programBean.getId());
            // A program counts as joined only if it has a plan and that plan is joined; a missing
            // plan puts it in the first group.
            if (trainPlan != null && trainPlan.isJoin()) {
                joined.add(programBean);
            } else {
                if (ProgramManager.getInstance().isNewest(programBean.getId())) {
                    // Newest programs are inserted at index 0, so they lead the list in reverse of
                    // their order in all, ahead of older unjoined programs.
                    programs.add(0, programBean);
                } else {
                    programs.add(programBean);
                }
            }
        }

        // Joined programs go last, most recently started first
        Collections.sort(joined, new Comparator<ProgramBean>() {
            @Override
            public int compare(ProgramBean lhs, ProgramBean rhs) {
                TrainPlan trainPlanLhs = ProgramManager.getInstance().getTrainPlan(lhs.getId());
                TrainPlan trainPlanRhs = ProgramManager.getInstance().getTrainPlan(rhs.getId());
                // Sorts by begin time in descending order: lhs begins at 200 and rhs at 100 gives
                // -1, so lhs comes first. Every program here passed the non-null joined-plan check
                // above.
                return trainPlanLhs.getBeginTime() > trainPlanRhs.getBeginTime() ? -1 : (trainPlanLhs.getBeginTime() == trainPlanRhs.getBeginTime() ? 0 : 1);
            }
        });
        // Example: all = [A, B (newest), C (joined, begins 100), D (joined, begins 200)] yields B,
        // A, D, C.
        programs.addAll(joined);

        // The new list replaces the old one completely and is never changed in place.
        viewAdapter.programs = programs;
        viewAdapter.notifyDataSetChanged();
    }

    /**
     * One row view holds four alternative layouts, and only one of them is shown at a time. Rows
     * are recycled, so every bind has to pick a layout and reset the others.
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

        /**
         * Looks up the four sub-layouts once and wraps each one in a small binder for its own
         * child views.
         */
        public ItemViewHolder(View view) {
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
         * Hides the other layouts and frees their background images, since a recycled row may have
         * last shown a different layout and held onto its bitmap.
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

        /**
         * The counterpart of showMy for unjoined programs: it hides and clears My, RecommendPrompt
         * and Finished.
         */
        private void showRecommend() {
            my.setVisibility(View.GONE);
            recommend.setVisibility(View.VISIBLE);
            recommendPrompt.setVisibility(View.GONE);
            finished.setVisibility(View.GONE);

            viewMy.clear();
            viewRecommendPrompt.clear();
            viewFinished.clear();
        }

        class Finished{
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

            void update(ProgramBean programBean) {

            }

            /**
             * Frees the background image memory through ViewUtil. Each binder's clear method does
             * the same for its own background.
             */
            void clear() {
                ViewUtil.clearViewMemory(itemBackground);
            }
        }

        class RecommendPrompt{
            ImageView itemBackground;
            View completeButton;

            /**
             * Holds a bitmap only through a weak reference, so it does not keep that bitmap alive.
             */
            WeakReference<Bitmap> recommendBg;

            RecommendPrompt(View view) {
                itemBackground = (ImageView) view.findViewById(R.id.itemBackground);
                completeButton = view.findViewById(R.id.completeButton);
            }

            void update(ProgramBean programBean) {
            }

            void clear() {
                ViewUtil.clearViewMemory(itemBackground);
            }
        }

        class Recommend{
            LazyLoadingImageView itemBackground;
            TextView itemTitle;
            TextView itemTimes;
            RatingBar itemDiff;
            View itemCountContainer;
            TextView itemCount;
            View newestIdcator;
            Recommend(View view) {
                itemBackground = (LazyLoadingImageView) view.findViewById(R.id.itemBackground);
                itemTitle = (TextView) view.findViewById(R.id.itemTitle);
                itemTimes = (TextView) view.findViewById(R.id.itemTimes);
                itemDiff = (RatingBar) view.findViewById(R.id.itemDiff);
                itemCountContainer = view.findViewById(R.id.itemCountContainer);
                itemCount = (TextView) itemCountContainer.findViewById(R.id.itemCount);
                newestIdcator = (View) view.findViewById(R.id.indicator);
            }
            void update(ProgramBean programBean) {
                itemBackground.setImageIdLarge(
programBean.getPhoto());
                itemTitle.setText(programBean.getTitle());
                // Shows the number of daily entries followed by a unit suffix; a null list shows
                // 0.
                itemTimes.setText((programBean.getProgramDailyList() == null ? 0 : programBean.getProgramDailyList().size()) + "次");
                // The difficulty bar is capped at 3, so the rating scale always runs from 0 to 3.
                itemDiff.setMax(3);
                itemDiff.setRating(programBean.getDifficulty());

                boolean markNewest = ProgramManager.getInstance().isNewest(programBean.getId());
                ProgramStatBean programStatBean = ProgramManager.getInstance().getCachedProgramState(programBean.getId());
                TrainPlan trainPlan = ProgramManager.getInstance().getTrainPlan(programBean.getId());
                if (trainPlan != null) {
                    // The newest mark survives only if the plan has no completed round and is not
                    // joined. For example, a newest program whose plan has round 2 shows no
                    // indicator. When there is no plan, the manager's flag alone decides.
                    markNewest = markNewest && trainPlan.getRound() < 1 && !trainPlan.isJoin();
                }

                // The play-count block shows only when stats are cached; otherwise the whole
                // container is removed from the layout.
                if (programStatBean != null) {
                    itemCountContainer.setVisibility(View.VISIBLE);
                    itemCount.setText(programStatBean.getPlayCount() + "人练过");
                } else {
                    itemCountContainer.setVisibility(View.GONE);
                }

                newestIdcator.setVisibility(markNewest ? View.VISIBLE : View.GONE);
            }
            void clear() {
                ViewUtil.clearViewMemory(itemBackground);
            }
        }

        class My{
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

            /**
             * Only called for joined rows, so the plan here is the non-null joined plan found in
             * onBindViewHolder.
             */
            void update(ProgramBean programBean) {
                TrainPlan trainPlan = ProgramManager.getInstance().getTrainPlan(programBean.getId());
                // Counts finished plan items, excluding rest days as the method name says, for the
                // percentage below.
                int finishedCount = ProgramManager.getInstance().getTrainPlanFinishedCountUnRest(trainPlan);
                // Converts finished days to a percentage of all daily entries. For example, 3
                // finished out of 7 gives 1f*3*100/7 = 42.857, which rounds to 43. A null list
                // gives 0.
                int finished = programBean.getProgramDailyList() == null ? 0 : Math.round(1f * finishedCount * 100 / programBean.getProgramDailyList().size());

                itemBackground.setImageIdLarge(
programBean.getPhoto());
                itemTitle.setText(programBean.getTitle());

                ProgramStatBean programStatBean = ProgramManager.getInstance().getCachedProgramState(programBean.getId());
                if (programStatBean != null) {
                    itemCountContainer.setVisibility(View.VISIBLE);
                    itemCount.setText(programStatBean.getPlayCount() + "人训练过");
                } else {
                    itemCountContainer.setVisibility(View.GONE);
                }

                // Modes 0 and 1 follow a schedule; any other mode is free training
                if (trainPlan.getMode() == 0 || trainPlan.getMode() == 1) {
                    // Only scheduled modes show percent complete and today's status.
                    itemPercent.setText("完成" + finished + "%");
                    TrainPlan.PlanItem item = ProgramManager.getInstance().getTrainPlanItemToday(trainPlan);
                    // A missing item for today counts as done, so days without a scheduled item
                    // show the completed label.
                    boolean finishedToday = item == null || item.getFinishTime() != null;
                    indicator.setText(finishedToday ? "今日已完成" : "今日未完成");
                    // Selected state is set when today is not finished, so the layout can style
                    // the pending state differently.
                    indicator.setSelected(finishedToday == false);
                } else {
                    // Free-training mode shows the entry count instead of progress, or "-" when
                    // the list is null.
                    itemPercent.setText((programBean.getProgramDailyList() == null ? "-" : programBean.getProgramDailyList().size()) + "次");
                    indicator.setText("自由训练");
                    indicator.setSelected(true);
                }
            }

            void clear() {
                ViewUtil.clearViewMemory(itemBackground);
            }
        }
    }

    class ViewAdapter extends ViewHolderAdapter<ItemViewHolder> {

        private List<ProgramBean> programs;

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates the same item layout, and the visible sub-layout is chosen during
            // binding.
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_train_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            ProgramBean programBean = getItem(position);
            TrainPlan trainPlan = ProgramManager.getInstance().getTrainPlan(programBean.getId());
            // The same joined test as reloadUi, so a row's layout matches the group it was placed
            // in.
            boolean isJoined = (trainPlan != null && trainPlan.isJoin());
            if (isJoined) {
                holder.showMy();
                holder.viewMy.update(programBean);
            } else {
                holder.showRecommend();
                holder.viewRecommend.update(programBean);
            }
        }

        @Override
        public int getCount() {
            // Returns 0 until reloadUi has assigned a list, which keeps getItem from being called
            // on null.
            return programs != null ? programs.size() : 0;
        }

        @Override
        public ProgramBean getItem(int i) {
            // Expects a position within getCount; the list is indexed directly with no bounds
            // check.
            return programs.get(i);
        }

    }
}
