/*
 * Shows a preview of a training plan template, as a calendar and a day-by-day list of items, and
 * lets the user join it. init reads a template id and a start time from the bundle. It builds a
 * SyllabusPlan from the cached template, and fetches the template from the network when the cache
 * has none or it has no items. reloadUi pushes the plan's days and weeks into the sectioned
 * adapter and fills the header. Joining first queries the default plan, asks for confirmation when
 * another plan is still running, and then requests the add. On success it opens the plan detail
 * and finishes.
 */
package com.valnovio.talrizo.module.syllabus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.UserTrainingPlanBean;
import com.talrizo.core.bean.syllabus.response.TrainingPlanTemplatesResponseBean;
import com.talrizo.core.bean.syllabus.response.UserTrainingPlanResponseBean;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.business.syllabus.SyllabusItem;
import com.talrizo.core.business.syllabus.SyllabusWeek;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.listview.pinnedheader.PinnedHeaderListView;
import com.talrizo.core.ui.listview.pinnedheader.SectionedBaseAdapter;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.ui.NavBar;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * template, syllabus and startTime are state shared by init, the network callbacks, joinPlan and
 * reloadUi, and syllabus is rebuilt whenever template changes.
 */
public class SyllabusJoinActivity extends BaseActivityPh {

    TrainingPlanTemplate template;
    SyllabusPlan syllabus;

    /**
     * Epoch millis taken from the bundle, or the current time when absent; it is both the start
     * date of the built plan and the start sent with the add request.
     */
    long startTime;

    /**
     * Assigned in init and cleared in onDestroy; the scroll listener reads its parent and top to
     * decide the nav bar's alpha.
     */
    View headerView;

    /**
     * Section 0 is a single row that draws the whole week calendar; section n for n >= 1 is
     * days.get(n - 1), and its rows are that day's items.
     */
    static class ViewAdapter extends SectionedBaseAdapter {

        List<SyllabusWeek> weeks = new ArrayList<SyllabusWeek>();
        List<SyllabusPlanDay> days = new ArrayList<SyllabusPlanDay>();
        /**
         * Keyed by SyllabusPlanDay.getTime(), so two days with the same time would share one
         * entry.
         */
        Map<Long, List<SyllabusItem>> itemsByDay = new HashMap<Long, List<SyllabusItem>>();

        @Override
        public int getSectionCount() {
            // One extra section for the calendar, so a plan with 5 scheduled days gives 6
            // sections.
            return days.size() + 1;
        }

        @Override
        public int getCountForSection(int section) {
            if (section == 0) {
                return 1;
            } else {
                SyllabusPlanDay day = days.get(section - 1);
                List<SyllabusItem> items = itemsByDay.get(day.getTime());
                // A day with no entry in the map gets an empty section that shows only its header.
                return items != null ? items.size() : 0;
            }
        }

        @Override
        public View getSectionHeaderView(int section, View view, ViewGroup parent, boolean tag) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.syllabus_join_section, parent, false);
            }

            ViewGroup weekView = (ViewGroup) view.findViewById(R.id.date);
            View itemView = view.findViewById(R.id.plan);
            // The calendar section shows the date part of the header layout, and day sections show
            // the date and total-duration part.
            if (section == 0) {
                weekView.setVisibility(View.VISIBLE);
                itemView.setVisibility(View.GONE);
            } else {
                weekView.setVisibility(View.GONE);
                itemView.setVisibility(View.VISIBLE);
                SyllabusPlanDay day = days.get(section - 1);
                TextView planTime = (TextView) itemView.findViewById(R.id.planTime);
                TextView planAllDuration = (TextView) itemView.findViewById(R.id.planAllDuration);
                planTime.setText(TimeUtils.format("M月d日", day.getTime()));

                // The duration is divided by 60 with integer division, so 150 gives 2 and anything
                // under 60 gives 0, which clears the text instead of showing a zero.
                long duration = SyllabusPlanDay.getAllDuration(day) / 60;
                planAllDuration.setText(duration > 0 ? duration + "分钟" : null);
            }
            return view;
        }

        @Override
        public View getSectionItemView(int section, int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.syllabus_join_item, parent, false);
            }

            ViewGroup weekView = (ViewGroup) view.findViewById(R.id.dateItem);
            ViewGroup itemView = (ViewGroup) view.findViewById(R.id.planItem);
            if (section == 0) {
                weekView.setVisibility(View.VISIBLE);
                itemView.setVisibility(View.GONE);

                // Kept across all weeks, so a month label appears only where the month differs
                // from the previous scheduled day anywhere in the grid, not at the start of each
                // week.
                CharSequence lastMonth = null;
                for (int i = 0; i < weeks.size(); i++) {
                    ViewGroup weekLayout;
                    // A recycled view keeps its week rows, so existing rows are reused and new
                    // ones are inflated only past the current child count.
                    if (i < weekView.getChildCount()) {
                        weekLayout = (ViewGroup) weekView.getChildAt(i);
                    } else {
                        weekLayout = (ViewGroup) LayoutInflater.from(weekView.getContext()).inflate(R.layout.syllabus_join_date_item_line, weekView, false);
                    }
                    if (weekLayout.getParent() == null) {
                        weekView.addView(weekLayout);
                    }
                    weekLayout.setVisibility(View.VISIBLE);
                    SyllabusWeek week = weeks.get(i);

                    // Collects the months of the days that have a cell in this row,
                    // out-of-schedule days included; more than one month marks the week as
                    // crossing a month.
                    Set<Object> monthKeys = new HashSet<Object>();
                    for (int j = 0; j < week.getDays().size(); j++) {
                        if (j >= weekLayout.getChildCount()) break;
                        monthKeys.add(week.getDays().get(j).getMonthKey());
                    }
                    boolean crossMonth = monthKeys.size() > 1;
                    boolean crossMonthChanged = false;
                    boolean monthChanged = false;
                    for (int j = 0; j < week.getDays().size(); j++) {
                        if (j >= weekLayout.getChildCount()) break;
                        View dayLayout = weekLayout.getChildAt(j);
                        dayLayout.setVisibility(View.VISIBLE);

                        SyllabusPlanDay day = week.getDays().get(j);
                        TextView month = (TextView) dayLayout.findViewById(R.id.month);
                        TextView dayTv = (TextView) dayLayout.findViewById(R.id.day);
                        View border = dayLayout.findViewById(R.id.borderTop);

                        // Out-of-schedule days keep their cell width but are drawn invisible and
                        // without a border.
                        if (SyllabusPlanDay.isOutOfSchedule(day)) {
                            dayLayout.setVisibility(View.INVISIBLE);
                            border.setVisibility(View.GONE);
                        } else {
                            CharSequence thisMonth = TimeUtils.format("M月", day.getTime());
                            boolean thisMonthChanged = lastMonth == null || !lastMonth.equals(thisMonth);
                            monthChanged = monthChanged || thisMonthChanged;
                            // Example week Jan 30, Jan 31, Feb 1 that follows earlier weeks: Feb 1
                            // at j = 2 changes the month after a known lastMonth, so
                            // crossMonthChanged becomes true and stays true for the rest of the
                            // row, giving those cells a top border.
                            crossMonthChanged = crossMonthChanged || crossMonth && thisMonthChanged && j > 0 && lastMonth != null;
                            border.setVisibility(crossMonthChanged ? View.VISIBLE : View.GONE);
                            // Unchanged months show a blank instead of being hidden, so day
                            // numbers stay aligned once any month label is visible in the row.
                            month.setText(thisMonthChanged ? thisMonth : " ");
                            month.setVisibility(monthChanged || crossMonthChanged ? View.VISIBLE : View.GONE);
                            dayTv.setText(TimeUtils.format("d", day.getTime()));
                            // Rest days get a transparent background, and training days get the
                            // white round one.
                            dayTv.setBackgroundResource(SyllabusPlanDay.isRestDay(day) ? R.drawable.transparent : R.drawable.round_white);
                            lastMonth = thisMonth;
                        }

                    }

                    // Cells beyond the week's days are made invisible rather than gone, so the row
                    // keeps its full width.
                    for (int j = week.getDays().size(); j < weekLayout.getChildCount(); j++) {
                        weekLayout.getChildAt(j).setVisibility(View.INVISIBLE);
                    }
                }

                // Surplus week rows left in a recycled view are removed from the layout.
                for (int i = weeks.size(); i < weekView.getChildCount(); i++) {
                    weekView.getChildAt(i).setVisibility(View.GONE);
                }
            } else {
                weekView.setVisibility(View.GONE);
                itemView.setVisibility(View.VISIBLE);

                // getItem never returns null for a day section, so item can be dereferenced here.
                SyllabusItem item = getItem(section, position);
                TextView itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
                TextView itemDesc = (TextView) itemView.findViewById(R.id.itemDesc);

                itemTitle.setText(item.getTitle());
                itemDesc.setText(item.getTotalTime() / 60 > 0 ? item.getTotalTime() / 60 + "分钟" : null);

                View bb = itemView.findViewById(R.id.borderBottom);
                // Only the last item of a day section gets the bottom border, and never in the
                // final section: with 2 days (3 sections) and 4 items in section 1, only position
                // 3 of section 1 shows it.
                bb.setVisibility(section == getSectionCount() - 1 || position != getCountForSection(section) - 1 ? View.GONE : View.VISIBLE);
            }

            return view;
        }

        /**
         * Skips out-of-schedule days, so section indices cover only scheduled days. Each day's
         * rows are ordered as intros, first infos, tasks, second infos, then tips.
         */
        public void setDays(List<SyllabusPlanDay> days) {
            this.days.clear();
            if (days != null) {
                for (SyllabusPlanDay d : days) {
                    if (SyllabusPlanDay.isOutOfSchedule(d)) continue;
                    List<SyllabusItem> items = new ArrayList<SyllabusItem>();
                    items.addAll(d.getIntros());
                    items.addAll(d.getInfos1());
                    items.addAll(d.getTasks());
                    items.addAll(d.getInfos2());
                    items.addAll(d.getTips());
                    itemsByDay.put(d.getTime(), items);
                    this.days.add(d);
                }
            }
        }

        /**
         * Copies into the adapter's own list; null leaves it empty.
         */
        public void setWeeks(List<SyllabusWeek> weeks) {
            this.weeks.clear();
            if (weeks != null) this.weeks.addAll(weeks);
        }

        @Override
        public long getItemId(int section, int position) {
            // The id is unique only within one section.
            return position;
        }

        @Override
        public SyllabusItem getItem(int section, int position) {
            if (section == 0) {
                return null;
            } else {
                SyllabusPlanDay day = days.get(section - 1);
                List<SyllabusItem> items = itemsByDay.get(day.getTime());
                // An out-of-range position gets an empty SyllabusItem instead of null, so
                // getSectionItemView can read its title and time.
                if (items == null || position >= items.size()) return new SyllabusItem();
                return items.get(position);
            }
        }
    }

    ViewAdapter adapter = new ViewAdapter();

    @Override
    protected void init(Bundle bundle) {
        int templateId = bundle.getInt("KEY_I_TEMPLATE_ID", -1);
        startTime = bundle.getLong("KEY_L_START_TIME", System.currentTimeMillis());
        // Without a template id the activity finishes before any layout is set.
        if (templateId == -1) {
            finish();
            return;
        }

        setContentView(R.layout.syllabus_join);
        headerView = findViewById(R.id.headerView);

        this.template = SyllabusManager.getInstance().getTemplate(templateId);
        // Shows loading and fetches the template when it is missing from the cache or has no
        // items; the callback replaces the template, rebuilds the plan with the same start date
        // and redraws, or shows the error.
        if (this.template == null || this.template.getItems().size() == 0) {
            showDefaultLoading();
            SyllabusManager.getInstance().queryTemplates(getContext(), Arrays.asList(new Integer[]{templateId}), new ActionTask.ResultCallback<TrainingPlanTemplatesResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, TrainingPlanTemplatesResponseBean bean) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(bean) && bean.getTemplates() != null && bean.getTemplates().size() > 0) {
                        template = bean.getTemplates().get(0);
                        UserTrainingPlanBean userPlan = new UserTrainingPlanBean();
                        userPlan.setStartDate(new Date(startTime));
                        syllabus = SyllabusManager.getInstance().build(template, userPlan, null);
                        reloadUiNow();
                    } else {
                        showNetworkError(bean);
                    }
                }
            });
        }

        {
            // Builds the plan from the cached template at once so the first reloadUiNow has data;
            // the fetch callback rebuilds it later when a fetch was started.
            UserTrainingPlanBean userPlan = new UserTrainingPlanBean();
            userPlan.setStartDate(new Date(startTime));
            syllabus = SyllabusManager.getInstance().build(template, userPlan, null);
        }

        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.listView);
        listView.setPinAdapter(adapter);
        listView.setHeaderStaticTop(48);

        com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 180);

        final NavBar navBar = getNavBar();
        // The tag is compared by reference against these two boxed objects, which are the only
        // values ever stored, so an alpha animation starts only when the state actually flips.
        final Integer shown = 1;
        final Integer hidden = 0;
        // hide the nav bar while the header is on screen, fade it in once the header scrolls under it
        listView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The nav bar stays hidden while the header is attached and less than its height
                // minus the nav bar height has scrolled off; with a 300 header and a 100 bar it
                // appears once top reaches -200.
                if (headerView.getParent() != null && headerView.getTop() > -(headerView.getHeight() - navBar.getHeight())) {
                    if (navBar.getTag(R.id.tag_5) != hidden) {
                        navBar.setTag(R.id.tag_5, hidden);
                        navBar.animate().alpha(0).start();
                    }
                } else {
                    if (navBar.getTag(R.id.tag_5) != shown) {
                        navBar.setTag(R.id.tag_5, shown);
                        navBar.animate().alpha(1).start();
                    }
                }
            }
        });

        // Draws right away with the synchronously built plan, and an async fetch redraws again
        // later.
        reloadUiNow();

        // Clears the new markers for this template, one by the requested id and one by the built
        // plan's template id.
        TrainManager.getInstance().removeNewRecommendSyllabus(getContext(), templateId);
        SyllabusManager.getInstance().removeNewTemplateId(getContext(), syllabus.getTemplateId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result for request code 180 joins the plan the same way as the button;
        // other codes go to the base class.
        if (requestCode == 180) {
            if (resultCode == RESULT_OK) {
                joinPlan();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        headerView = null;
    }

    /**
     * Entry point for the join button; it runs the same flow as a successful 180 result.
     */
    public void onJoinClicked(View view) {
        joinPlan();
    }

    /**
     * Loading stays visible through both requests, and is dismissed on any failure, before the
     * confirmation dialog, or when the add finishes.
     */
    private void joinPlan() {
        showDefaultLoading();
        SyllabusManager.getInstance().queryDefaultPlan(getContext(), new ActionTask.ResultCallback<UserTrainingPlanResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingPlanResponseBean bean) {
                if (ResponseBean.isSuccess(bean)) {
                    // The add request is wrapped so it can run either at once or from the confirm
                    // button of the dialog.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // Sends the template id and the chosen start time; success opens the
                            // plan detail and closes this screen.
                            SyllabusManager.getInstance().requestAddPlan(getContext(), template.getId(), startTime, new ActionTask.ResultCallback<IdResponseBean>() {
                                @Override
                                public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean bean) {
                                    dismissLoading();
                                    if (ResponseBean.isSuccess(bean)) {
                                        FlowUtil.startSyllabusPlanDetail(getHostInterface());
                                        finish();
                                    } else {
                                        showNetworkError(bean);
                                    }
                                }
                            });
                        }
                    };

                    // Only a current plan that is not all finished and is within its schedule
                    // triggers the replace warning.
                    SyllabusPlan plan = SyllabusManager.getInstance().getCurrentSyllabus();
                    //如果此处有一个正在进行中的计划
                    if (plan != null && !SyllabusPlan.isAllFinish(plan) && SyllabusPlan.isInSchedule(plan)) {
                        dismissLoading();
                        // The alert warns that the current plan and its training records will be
                        // overwritten for good; cancel has no listener, so it just closes without
                        // sending the add.
                        ViewUtil.showAlert(getHostInterface(), "添加此计划将会覆盖当前训练计划，训练记录不会保留，请慎重考虑，选择后将不能恢复，确认替换吗？", "确认", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                r.run();
                            }
                        }, null);
                    } else {
                        r.run();
                    }
                } else {
                    dismissLoading();
                    showNetworkError(bean);
                }
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

        // A null plan clears the title, list and header texts and hides the join button, so the
        // screen can render before a fetch completes.
        setTitle(syllabus != null ? syllabus.getTitle() : null);

        adapter.setDays(syllabus != null ? syllabus.getPlans() : null);
        adapter.setWeeks(syllabus != null ? SyllabusManager.groupByWeeks(syllabus, true) : null);
        adapter.notifyDataSetChanged();

        findViewById(R.id.joinButton).setVisibility(syllabus != null ? View.VISIBLE : View.GONE);

        // Looked up again here instead of using the field, which onDestroy nulls.
        View headerView = findViewById(R.id.headerView);
        TextView headerTitle = (TextView) headerView.findViewById(R.id.headerTitle);
        TextView headerSubTitle = (TextView) headerView.findViewById(R.id.headerSubTitle);
        TextView headerDesc = (TextView) headerView.findViewById(R.id.headerDesc);

        headerTitle.setText(syllabus != null ? syllabus.getTitle() : null);
        headerSubTitle.setText(syllabus != null ? syllabus.getSubtitle() : null);
        headerDesc.setText(syllabus != null ? syllabus.getFrequency() : null);
    }

}
