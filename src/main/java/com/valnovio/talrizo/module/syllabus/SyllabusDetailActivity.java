/*
 * Shows the user's current training plan as two linked pagers: a top strip with one page per week
 * of day cells, and a lower pager with one page per scheduled day listing its intro, info items,
 * tasks and tips. The activity loads the plan from SyllabusManager, groups it into weeks, and
 * feeds the same plan and week list to both adapters. Tapping a day cell moves the detail pager,
 * and swiping the detail pager updates the tab selection and week page. reloadUi refreshes the
 * header, progress and weight-comparison views, and notifications or lifecycle restarts trigger a
 * reload.
 */
package com.valnovio.talrizo.module.syllabus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.PayTrainingPlanBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.ShareMemberResponse;
import com.talrizo.core.bean.response.StPurchaseResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplateSubitem;
import com.talrizo.core.bean.syllabus.response.UserTrainingPlanResponseBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.syllabus.SyllabusItem;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.syllabus.SyllabusPlan;
import com.talrizo.core.business.syllabus.SyllabusPlanDay;
import com.talrizo.core.business.syllabus.SyllabusWeek;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.adapter.RefreshPagerAdapter;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.progressbar.BitmapProgressBar;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.TimeUtils;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.business.ShareBusiness;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Listens for syllabus and body-measurement notifications. It registers itself in refreshPlanUi
 * once a plan is present.
 */
public class SyllabusDetailActivity extends BaseActivityPh implements NotificationCenter.NotificationListener {

    @BindView(R.id.expireTime)
    TextView expireTime;

    /**
     * The plan being shown. It is null until SyllabusManager has a current syllabus, and most
     * methods check for null before using it.
     */
    SyllabusPlan plan;
    /**
     * Weeks built from plan by SyllabusManager.groupByWeeks. The same list is handed to both
     * adapters so tab pages and detail pages describe the same days.
     */
    List<SyllabusWeek> weeks;
    TabAdapter tabAdapter = new TabAdapter();
    DetailAdapter detailAdapter = new DetailAdapter();
    /**
     * The blocked-plan dialog, kept so refreshPlanUi does not stack a second one while it is still
     * showing.
     */
    Dialog dialog;
    /**
     * Set once either the blocked-plan dialog or the all-finished alert has been shown. Because
     * both share this flag, at most one of those two alerts appears per activity instance.
     */
    boolean alertShown;
    /**
     * Share-membership info cached after the first successful query, so later taps on vipGift open
     * the invite flow without another request.
     */
    ShareMemberResponse vipShareInfo;

    @BindView(R.id.vipGift)
    View vipGift;

    /**
     * Detail pager adapter: one page per day taken from the weeks. Each page is inflated fresh and
     * bound in instantiateItem, and removed again in destroyItem.
     */
    static final class DetailAdapter extends RefreshPagerAdapter {

        SyllabusPlan plan;
        List<SyllabusWeek> weeks;

        /**
         * Flattened list of days across all weeks. Page index equals position in this list, and
         * getPageIndex searches it by reference.
         */
        List<SyllabusPlanDay> days = new ArrayList<>();

        DetailAdapter() {
            super();
        }

        /**
         * Rebuilds days from the weeks in week order. Callers must call notifyDataSetChanged
         * afterwards so the pager picks up the new count, as refreshPlanUi does.
         */
        public void setData(SyllabusPlan plan, List<SyllabusWeek> weeks) {
            this.plan = plan;
            this.weeks = weeks;
            // Cleared first so repeated setData calls do not append duplicates of days already
            // listed.
            days.clear();
            for (SyllabusWeek w : weeks) {
                for (SyllabusPlanDay spd : w.getDays()) {
                    // Days with index -2 get no detail page. For example, a 7-day week with two
                    // such days yields 5 pages, and the tab strip makes those same cells
                    // unclickable.
                    if (spd.getIndex() != -2)
                        days.add(spd);
                }
            }
        }

        @Override
        public int getCount() {
            return days.size();
        }

        /**
         * Throws IndexOutOfBoundsException for a page outside days. Callers pass only indices the
         * pager itself supplies.
         */
        public SyllabusPlanDay getItem(int pageIndex) {
            return days.get(pageIndex);
        }

        /**
         * Builds one day page. It fills four item sections (infos1, tasks, infos2, tips) into
         * their containers, then decides which sections, the rest indicator or the arranging
         * placeholder are visible.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final SyllabusPlanDay item = getItem(position);

            final boolean isPlanBlocked = plan.isBlocked();

            // Compares against the current clock each time the page is built, so a day turns from
            // future to past only when its page is re-created.
            final boolean isFuture = item.getTime() > System.currentTimeMillis();
            // A plan with a non-null, non-zero camp id is treated as a camp plan throughout this
            // class. That test decides locking, menus, alerts and header text.
            final boolean isFreezed = plan.getCampId() != null && plan.getCampId() != 0;

            // Only camp plans that need locking hide future days. In that case the whole page
            // shows the arranging view instead of items (see the visibility block at the end).
            boolean isDelayed = isFuture && isFreezed && plan.isNeedLock(); // 这个日程后面是否需要限时后才能开放
            boolean hasIntro = item.getIntros().size() > 0;
            boolean hasTask = item.getTasks().size() > 0;
            boolean hasInfos1 = item.getInfos1().size() > 0;
            boolean hasInfos2 = item.getInfos2().size() > 0;
            boolean hasTips = item.getTips().size() > 0;
            boolean hasInfos = hasInfos1 || hasInfos2;

            // Only the first intro is shown; any further intros are ignored.
            final SyllabusItem intro = item.getIntros().size() > 0 ? item.getIntros().get(0) : null;
            final List<SyllabusItem> infos1 = item.getInfos1();
            final List<SyllabusItem> tasks = item.getTasks();
            final List<SyllabusItem> infos2 = item.getInfos2();
            final List<SyllabusItem> tips = item.getTips();

            // Inflated with attachToRoot false and added manually, so the returned view is the
            // page object that isViewFromObject and destroyItem compare and remove.
            final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.syllabus_my_detail_footer_page, container, false);
            container.addView(view);

            ViewGroup introContainer = (ViewGroup) view.findViewById(R.id.introContainer);
            View allItemContainer = view.findViewById(R.id.allItemContainer);
            View restIndicator = view.findViewById(R.id.restIndicator);
            View arranging = view.findViewById(R.id.arranging);

            ViewGroup infos1Container = (ViewGroup) allItemContainer.findViewById(R.id.infos1Container);
            ViewGroup taskContainer = (ViewGroup) allItemContainer.findViewById(R.id.taskContainer);
            ViewGroup infos2Container = (ViewGroup) allItemContainer.findViewById(R.id.infos2Container);
            ViewGroup tipsContainer = (ViewGroup) allItemContainer.findViewById(R.id.tipsContainer);

            // The intro image opens its link through ProtocolUrlHandler on whatever activity is on
            // top at click time, not on the container's context.
            if (intro != null) {
                final LazyLoadingImageView introImage = (LazyLoadingImageView) introContainer.findViewById(R.id.introImage);
                introImage.setImageIdLarge(intro.getImageUrl());

                introImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
                        ProtocolUrlHandler.parseUrl(activity, SyllabusPlan.getUrlFixed(plan, intro));
                    }
                });
            }

            // Each section reuses children already present in its container and inflates more only
            // when needed. Surplus children are hidden by the loop that follows, so the list
            // length always matches the data.
            for (int i = 0; i < infos1.size(); i++) {
                // When an existing child is reused it already has a parent. The getParent check
                // below therefore adds only newly inflated rows.
                View itemView = i < infos1Container.getChildCount() ? infos1Container.getChildAt(i) : LayoutInflater.from(container.getContext()).inflate(R.layout.syllabus_my_detail_footer_item, infos1Container, false);
                if (itemView.getParent() == null) {
                    infos1Container.addView(itemView);
                }
                itemView.setVisibility(View.VISIBLE);

                final SyllabusItem info = infos1.get(i);

                View lineTop = itemView.findViewById(R.id.lineTop);
                View lineBottom = itemView.findViewById(R.id.lineBottom);
                LazyLoadingImageView imageView = (LazyLoadingImageView) itemView.findViewById(R.id.imageView);
                TextView itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
                TextView duration = (TextView) itemView.findViewById(R.id.duration);
                itemView.findViewById(R.id.subImage).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.tipsMaskView).setVisibility(View.GONE);

                lineTop.setVisibility(View.GONE);
                lineBottom.setVisibility(View.GONE);

                setItemIcon(imageView, item, info, false, isPlanBlocked);
                itemTitle.setText(info.getTitle());
                itemTitle.setTextColor(view.getResources().getColor(R.color.common_dark));
                duration.setText(null);
                duration.setVisibility(View.VISIBLE);

                // The title is disabled for info rows; tasks leave it as inflated, which lets the
                // layout style task titles differently.
                itemTitle.setEnabled(false);

                // Info rows are always clickable, unlike task rows, which check locking and
                // payment. Rows with subitems show a popup menu anchored on the duration view
                // instead of opening a link directly.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty subitem list falls through to opening the item's own
                        // URL.
                        if (info.getSubitems() != null && info.getSubitems().size() > 0) {
                            List<String> subitemNames = new ArrayList<>();
                            for (TrainingPlanTemplateSubitem item : info.getSubitems()) {
                                subitemNames.add(item.getTitle());
                            }
                            String[] itemNames = subitemNames.toArray(new String[subitemNames.size()]);
                            com.talrizo.core.util.ViewUtil.showPopupMenu(duration, itemNames, new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    // Subitems are matched to the chosen menu entry by title.
                                    // Every match copies its item id and URL onto the shared
                                    // SyllabusItem before opening it, so the item keeps the last
                                    // chosen subitem afterwards, and duplicate titles would open
                                    // more than once.
                                    for (TrainingPlanTemplateSubitem subitem : info.getSubitems()) {
                                        if (item.getTitle().equals(subitem.getTitle())) {
                                            info.setItemId(subitem.getItemId());
                                            info.setLinkUrl(subitem.getUrl());
                                            BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
                                            ProtocolUrlHandler.parseUrl(activity, SyllabusPlan.getUrlFixed(plan, info));
                                        }
                                    }
                                    return true;
                                }
                            });
                        } else {
                            BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
                            ProtocolUrlHandler.parseUrl(activity, SyllabusPlan.getUrlFixed(plan, info));
                        }

                    }
                });
            }
            // Hides leftover rows from a container that holds more children than this day has
            // infos1 items.
            for (int i = infos1.size(); i < infos1Container.getChildCount(); i++) {
                View itemView = infos1Container.getChildAt(i);
                itemView.setVisibility(View.GONE);
            }

            // Task rows, unlike the other sections, draw connecting lines between neighbours and
            // are gated by locking, plan blocking and payment.
            for (int i = 0; i < tasks.size(); i++) {
                View itemView = i < taskContainer.getChildCount() ? taskContainer.getChildAt(i) : LayoutInflater.from(container.getContext()).inflate(R.layout.syllabus_my_detail_footer_item, taskContainer, false);
                if (itemView.getParent() == null) {
                    taskContainer.addView(itemView);
                }
                itemView.setVisibility(View.VISIBLE);

                final SyllabusItem info = tasks.get(i);
                // A task is locked on its own when its day is in the future and the item cannot be
                // advanced. This is separate from the camp-wide isDelayed above.
                boolean taskIsDelayed = !info.isCanAdvance() && isFuture;


                View lineTop = itemView.findViewById(R.id.lineTop);
                View lineBottom = itemView.findViewById(R.id.lineBottom);
                LazyLoadingImageView imageView = (LazyLoadingImageView) itemView.findViewById(R.id.imageView);
                TextView itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
                TextView duration = (TextView) itemView.findViewById(R.id.duration);
                itemView.findViewById(R.id.subImage).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.tipsMaskView).setVisibility(View.GONE);

                // The top line is hidden on the first row and the bottom line on the last, so a
                // single task shows neither; for three tasks row 0 shows only the bottom line, row
                // 1 both, and row 2 only the top.
                lineTop.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
                lineBottom.setVisibility(i == tasks.size() - 1 ? View.GONE : View.VISIBLE);

                setItemIcon(imageView, item, info, taskIsDelayed, isPlanBlocked);

                itemTitle.setText(info.getTitle());
                itemTitle.setTextColor(view.getResources().getColor(R.color.common_dark));
                // Total time is divided by 60 with integer division and suffixed. For example,
                // 1800 gives 30, 90 gives 1, and 0 leaves the text empty.
                duration.setText(info.getTotalTime() > 0 ? (info.getTotalTime() / 60) + "分钟" : null);
                duration.setVisibility(View.VISIBLE);

                // Locked or blocked tasks get a null listener, making the row inert. The
                // background below also drops its highlight in the same cases.
                itemView.setOnClickListener(taskIsDelayed || isPlanBlocked ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A task opens if the plan is a camp plan, is free, the user's VIP is
                        // valid, or this plan's template was purchased. Otherwise an alert offers
                        // to start the plan payment flow.
                        if (plan.getCampId() != null && plan.getCampId() != 0 || SyllabusPlan.isFree(plan) || ContextManager.getInstance().isVipValid() || PaymentManager.getInstance().isTpPurchased(plan.getTemplateId())) {
                            if (info.getSubitems() != null && info.getSubitems().size() > 0) {
                                List<String> subitemNames = new ArrayList<>();
                                for (TrainingPlanTemplateSubitem item : info.getSubitems()) {
                                    subitemNames.add(item.getTitle());
                                }
                                String[] itemNames = subitemNames.toArray(new String[subitemNames.size()]);
                                com.talrizo.core.util.ViewUtil.showPopupMenu(duration, itemNames, new PopupMenu.OnMenuItemClickListener() {

                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        for (TrainingPlanTemplateSubitem subitem : info.getSubitems()) {
                                            if (item.getTitle().equals(subitem.getTitle())) {
                                                info.setItemId(subitem.getItemId());
                                                info.setLinkUrl(subitem.getUrl());
                                                BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
                                                ProtocolUrlHandler.parseUrl(activity, SyllabusPlan.getUrlFixed(plan, info));
                                            }
                                        }
                                        return true;
                                    }
                                });
                            } else {
                                BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
                                ProtocolUrlHandler.parseUrl(activity, SyllabusPlan.getUrlFixed(plan, info));
                            }
                        } else {
                            // The alert's positive button starts the payment flow for this plan's
                            // template; the negative button has no listener.
                            ViewUtil.showAlert(AppUtil.getIContext(v.getContext()), "你的训练计划无法继续使用，请续费会员或购买训练计划。", "续费", "取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    FlowUtil.startSyllabusPay(AppUtil.getIContext(v.getContext()), null, plan.getTemplateId(), null, 0);
                                }
                            }, null);
                        }
                    }
                });

                // The background must follow the same locked or blocked test as the listener
                // above, so that only clickable rows show the highlight mask.
                itemView.setBackgroundResource((taskIsDelayed || isPlanBlocked) ? R.drawable.transparent : R.drawable.common_highlight_mask_light);
            }
            // Hides surplus task rows left in the container from its layout.
            for (int i = tasks.size(); i < taskContainer.getChildCount(); i++) {
                View itemView = taskContainer.getChildAt(i);
                itemView.setVisibility(View.GONE);
            }

            // Second info section, bound and clickable the same way as infos1, with no lines or
            // duration text.
            for (int i = 0; i < infos2.size(); i++) {
                View itemView = i < infos2Container.getChildCount() ? infos2Container.getChildAt(i) : LayoutInflater.from(container.getContext()).inflate(R.layout.syllabus_my_detail_footer_item, infos2Container, false);
                if (itemView.getParent() == null) {
                    infos2Container.addView(itemView);
                }
                itemView.setVisibility(View.VISIBLE);

                final SyllabusItem info = infos2.get(i);

                View lineTop = itemView.findViewById(R.id.lineTop);
                View lineBottom = itemView.findViewById(R.id.lineBottom);
                LazyLoadingImageView imageView = (LazyLoadingImageView) itemView.findViewById(R.id.imageView);
                TextView itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
                TextView duration = (TextView) itemView.findViewById(R.id.duration);
                itemView.findViewById(R.id.subImage).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.tipsMaskView).setVisibility(View.GONE);

                lineTop.setVisibility(View.GONE);
                lineBottom.setVisibility(View.GONE);

                setItemIcon(imageView, item, info, false, isPlanBlocked);
                itemTitle.setText(info.getTitle());
                itemTitle.setTextColor(view.getResources().getColor(R.color.common_dark));
                duration.setText(null);
                duration.setVisibility(View.VISIBLE);

                itemTitle.setEnabled(false);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.getSubitems() != null && info.getSubitems().size() > 0) {
                            List<String> subitemNames = new ArrayList<>();
                            for (TrainingPlanTemplateSubitem item : info.getSubitems()) {
                                subitemNames.add(item.getTitle());
                            }
                            String[] itemNames = subitemNames.toArray(new String[subitemNames.size()]);
                            com.talrizo.core.util.ViewUtil.showPopupMenu(duration, itemNames, new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    for (TrainingPlanTemplateSubitem subitem : info.getSubitems()) {
                                        if (item.getTitle().equals(subitem.getTitle())) {
                                            info.setItemId(subitem.getItemId());
                                            info.setLinkUrl(subitem.getUrl());
                                            BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
                                            ProtocolUrlHandler.parseUrl(activity, SyllabusPlan.getUrlFixed(plan, info));
                                        }
                                    }
                                    return true;
                                }
                            });
                        } else {
                            BaseActivity activity = (BaseActivity) AppManager.getInstance().getTopActivity();
                            ProtocolUrlHandler.parseUrl(activity, SyllabusPlan.getUrlFixed(plan, info));
                        }
                    }
                });
            }
            for (int i = infos2.size(); i < infos2Container.getChildCount(); i++) {
                View itemView = infos2Container.getChildAt(i);
                itemView.setVisibility(View.GONE);
            }

            // Tip rows are display-only: dimmed title, hidden duration and sub image, and a
            // visible tips mask.
            for (int i = 0; i < tips.size(); i++) {
                View itemView = i < tipsContainer.getChildCount() ? tipsContainer.getChildAt(i) : LayoutInflater.from(container.getContext()).inflate(R.layout.syllabus_my_detail_footer_item, tipsContainer, false);
                if (itemView.getParent() == null) {
                    tipsContainer.addView(itemView);
                }
                itemView.setVisibility(View.VISIBLE);

                final SyllabusItem info = tips.get(i);

                View lineTop = itemView.findViewById(R.id.lineTop);
                View lineBottom = itemView.findViewById(R.id.lineBottom);
                LazyLoadingImageView imageView = (LazyLoadingImageView) itemView.findViewById(R.id.imageView);
                TextView itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
                TextView duration = (TextView) itemView.findViewById(R.id.duration);
                // The reversed visibility of subImage and tipsMaskView, compared with the other
                // sections, is what sets tip rows apart visually.
                itemView.findViewById(R.id.subImage).setVisibility(View.GONE);
                itemView.findViewById(R.id.tipsMaskView).setVisibility(View.VISIBLE);

                lineTop.setVisibility(View.GONE);
                lineBottom.setVisibility(View.GONE);

                setItemIcon(imageView, item, info, false, isPlanBlocked);
                itemTitle.setText(info.getTitle());
                itemTitle.setTextColor(view.getResources().getColor(R.color.common_dark_alpha6));
                duration.setText(null);
                duration.setVisibility(View.GONE);

                itemTitle.setEnabled(false);

                // An empty listener still makes the row clickable, so the tap is consumed without
                // doing anything.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            // Hides surplus tip rows.
            for (int i = tips.size(); i < tipsContainer.getChildCount(); i++) {
                View itemView = tipsContainer.getChildAt(i);
                itemView.setVisibility(View.GONE);
            }

            // Containers are bound above even when delayed, but only these visibility flags decide
            // what shows. A delayed day hides all content and the rest indicator and shows the
            // arranging view.
            if (isDelayed) {
                arranging.setVisibility(View.VISIBLE);
                introContainer.setVisibility(View.GONE);
                allItemContainer.setVisibility(View.GONE);
                restIndicator.setVisibility(View.GONE);
            } else {
                arranging.setVisibility(View.GONE);
                introContainer.setVisibility(hasIntro ? View.VISIBLE : View.GONE);
                allItemContainer.setVisibility(hasTask || hasInfos ? View.VISIBLE : View.GONE);
                infos1Container.setVisibility(hasInfos1 ? View.VISIBLE : View.GONE);
                taskContainer.setVisibility(hasTask ? View.VISIBLE : View.GONE);
                infos2Container.setVisibility(hasInfos2 ? View.VISIBLE : View.GONE);
                tipsContainer.setVisibility(hasTips ? View.VISIBLE : View.GONE);
                // The rest indicator appears only when the day has no intro, task, info or tip at
                // all.
                restIndicator.setVisibility(!hasIntro && !hasTask && !hasInfos && !hasTips ? View.VISIBLE : View.GONE);
            }

            return view;
        }

        /**
         * Chooses a row's icon from the item's position and type. Tasks (position 3) check, in
         * order, plan blocked, delayed, completion (non-null uthId), a type 5 item whose day has
         * all body-measurement weights filled, a custom image URL, and finally a type-based
         * default.
         */
        void setItemIcon(LazyLoadingImageView imageView, SyllabusPlanDay spd, SyllabusItem item, boolean isDelayed, boolean isPlanBlocked) {
            if (item.getPosition() == 1) {
                imageView.setImageResource(R.drawable.syllabus_plan_video_icon);
            } else if (item.getPosition() == 5) {
                imageView.setImageResource(R.drawable.syllabus_tips_icon);
            } else if (item.getPosition() == 3) {
                // Blocked and delayed both show the lock icon, and they take priority over a
                // finished state.
                if (isPlanBlocked) {
                    imageView.setImageResource(R.drawable.syllabus_lock_icon);
                } else if (isDelayed) {
                    imageView.setImageResource(R.drawable.syllabus_lock_icon);
                } else if (item.getUthId() != null) {
                    imageView.setImageResource(R.drawable.syllabus_finish_icon);

                } else if (item.getType() == 5 && SyllabusPlan.isBodyMeasurementWeightFilledAllByDay(plan, spd.getDayKey())) {
                    imageView.setImageResource(R.drawable.syllabus_finish_icon);

                } else if (item.getImageUrl() != null && item.getImageUrl().trim().length() > 0) {
                    imageView.setImageId(item.getImageUrl(), "");
                } else {
                    switch (item.getType()) {
                        case 2:
                            imageView.setImageResource(R.drawable.syllabus_run_icon);
                            break;
                        case 4:
                            imageView.setImageResource(R.drawable.syllabus_st_icon);
                            break;
                        case 5:
                            imageView.setImageResource(R.drawable.syllabus_edit_icon);
                            break;
                        default:
                            imageView.setImageResource(R.drawable.syllabus_play_icon);
                            break;

                    }
                }
            } else {
                // Non-task rows (any position other than 1, 5 or 3) use the custom image when
                // present, otherwise the info-style icon for the type.
                if (item.getImageUrl() != null && item.getImageUrl().trim().length() > 0) {
                    imageView.setImageId(item.getImageUrl(), "");
                } else {
                    switch (item.getType()) {
                        case 1:
                            imageView.setImageResource(R.drawable.syllabus_play_video_icon_info);
                            break;
                        case 2:
                            imageView.setImageResource(R.drawable.syllabus_run_icon_info);
                            break;
                        case 4:
                            imageView.setImageResource(R.drawable.syllabus_st_icon_info);
                            break;
                        case 5:
                            imageView.setImageResource(R.drawable.syllabus_edit_icon_info);
                            break;
                        default:
                            imageView.setImageResource(R.drawable.syllabus_info_icon);
                            break;

                    }
                }
            }
        }

        /**
         * Pages are not recycled here; each removed page is discarded and rebuilt in
         * instantiateItem.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Matches by object identity, not equality, so the day must be one of the instances set
         * through setData. It returns 0 when the day is absent, which selects the first page.
         */
        public int getPageIndex(SyllabusPlanDay day) {
            for (int i = 0; i < days.size(); i++) {
                if (days.get(i) == day) {
                    return i;
                }
            }
            return 0;
        }
    }

    /**
     * Tab pager adapter: one page per week, each holding a row of day cells. It recycles page
     * views and tracks live pages so a selection change can rebind them in place.
     */
    static final class TabAdapter extends RefreshPagerAdapter {

        SyllabusPlan plan;
        List<SyllabusWeek> weeks;
        /**
         * Start of the selected day in milliseconds, compared directly with each day's time. It
         * defaults to the start of today and is changed by tab clicks, onPageSelected and
         * findDefaultDay.
         */
        long selectedTime = TimeUtils.getDayStartTime(System.currentTimeMillis());

        /**
         * Lets the activity move the detail pager when a day cell is tapped.
         */
        interface OnTabClickListener {
            void onTabClicked(SyllabusPlanDay spd);
        }

        OnTabClickListener listener;

        /**
         * Pages removed by destroyItem, reused first by instantiateItem before inflating a new
         * page.
         */
        LinkedList<View> recycledViews = new LinkedList<>();
        /**
         * Currently attached pages keyed by week position. notifyDataSetChanged rebinds each of
         * them.
         */
        SparseArray<View> activeViews = new SparseArray<>();

        TabAdapter() {
            super();
        }

        /**
         * Removes the page from both the container and activeViews, then queues it for reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            recycledViews.add(view);
            activeViews.remove(position);
        }

        @Override
        public int getCount() {
            return weeks != null ? weeks.size() : 0;
        }

        /**
         * Reuses a recycled page when one exists. It registers the page in activeViews before
         * binding, so later notifyDataSetChanged calls reach it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView;
            // removeFirst pairs with add in destroyItem, so pages are reused in the order they
            // were released.
            if (recycledViews.size() > 0) {
                pageView = recycledViews.removeFirst();
            } else {
                pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.syllabus_my_detail_tab_page, container, false);
            }
            container.addView(pageView);
            activeViews.put(position, pageView);

            updateView(pageView, position);

            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Binds each day cell of the week's page. The loop stops at the smaller of the cell count
         * and the day count; cells beyond the day count are hidden afterwards.
         */
        private void updateView(View pageView, int weekNo) {
            SyllabusWeek week = weeks.get(weekNo);

            ViewGroup container = (ViewGroup) pageView.findViewById(R.id.tabContainer);
            // A week with more days than the layout has cells leaves the extra days without a
            // cell.
            for (int i = 0; i < container.getChildCount() && i < week.getDays().size(); i++) {
                final View view = container.getChildAt(i);
                view.setVisibility(View.VISIBLE);

                TextView weekdayTextView = (TextView) view.findViewById(R.id.weekdayTextView);
                TextView dayTextView = (TextView) view.findViewById(R.id.dayTextView);
                TextView todayTextView = (TextView) view.findViewById(R.id.today);
                View selectIndicatorView = view.findViewById(R.id.selectIndicator);

                final SyllabusPlanDay day = week.getDays().get(i);

                // Selection is an exact millisecond match, so it works only when day times and
                // selectedTime are on the same day-start basis.
                final boolean isSelected = this.selectedTime == day.getTime();
                final boolean isToday = TimeUtils.isToday(day.getTime());
                final boolean isFuture = day.getTime() > System.currentTimeMillis();
                final boolean isDelayed = plan.isNeedLock();
                final boolean isFreezed = plan.getCampId() != null && plan.getCampId() != 0;

                // Same camp-lock test as the detail pages: a future day of a camp plan that needs
                // locking.
                final boolean isActuallyDelayed = isFuture && isFreezed && isDelayed;

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(day.getTime());

                weekdayTextView.setText(TimeUtils.formatDayInWeek(c.get(Calendar.DAY_OF_WEEK)));
                dayTextView.setText("" + c.get(Calendar.DAY_OF_MONTH));

                todayTextView.setVisibility(TimeUtils.isToday(day.getTime()) ? View.VISIBLE : View.GONE);

                selectIndicatorView.setVisibility(isSelected ? View.VISIBLE : View.GONE);

                dayTextView.setSelected(isSelected);

                // Colour precedence is out-of-schedule, then camp-delayed, then rest day, then
                // normal. A day that matches several cases takes the first.
                if (SyllabusPlanDay.isOutOfSchedule(day)) {
                    dayTextView.setBackgroundColor(0xffffffff);
                    dayTextView.setTextColor(pageView.getResources().getColor(R.color.common_dark_alpha4));
                } else if (isActuallyDelayed) {
                    dayTextView.setBackgroundColor(0);
                    dayTextView.setTextColor(pageView.getResources().getColorStateList(R.color.button_text_dark));
                } else if (SyllabusPlanDay.isRestDay(day)) {
                    dayTextView.setBackgroundColor(0xffffffff);
                    dayTextView.setTextColor(pageView.getResources().getColor(R.color.button_text_dark));
                } else {
                    dayTextView.setBackgroundColor(0);
                    dayTextView.setTextColor(pageView.getResources().getColorStateList(R.color.button_text_dark));
                }

                // Days with index -2 are not clickable, matching their absence from the detail
                // pager. Clicking a cell updates selectedTime, rebinds every live page to move the
                // indicator, then notifies the listener.
                view.setOnClickListener(day.getIndex() != -2 ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedTime = day.getTime();
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onTabClicked(day);
                        }
                    }
                } : null);
            }
            // Hides cells beyond the week's day count, such as in a partial first or last week.
            for (int i = week.getDays().size(); i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                view.setVisibility(View.GONE);
            }
        }

        /**
         * Returns the week page that contains the day by reference, or 0 when it is not found.
         */
        public int getPageIndex(SyllabusPlanDay day) {
            for (int i = 0; i < weeks.size(); i++) {
                SyllabusWeek week = weeks.get(i);
                List<SyllabusPlanDay> days = week.getDays();
                for (int d = 0; d < days.size(); d++) {
                    if (days.get(d) == day) {
                        return i;
                    }
                }
            }
            return 0;
        }

        /**
         * Stores the data only. The caller must call notifyDataSetChanged, which also rebinds live
         * pages.
         */
        public void setData(SyllabusPlan plan, List<SyllabusWeek> weeks) {
            this.plan = plan;
            this.weeks = weeks;
        }

        /**
         * Besides the normal pager refresh, it rebinds every page still attached, because existing
         * pages are not rebuilt and would keep the old selection marks.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Iterates by index over the SparseArray's keys, so it visits only pages that are
            // currently attached.
            for (int i = 0; i < activeViews.size(); i++) {
                int position = activeViews.keyAt(i);
                View view = activeViews.valueAt(i);
                updateView(view, position);
            }
        }

        /**
         * Chooses the day to select when the plan is shown, skipping out-of-schedule days. The
         * rules below set selectedTime as a side effect whenever they pick a day.
         */
        public SyllabusPlanDay findDefaultDay() {
            SyllabusPlanDay candidate = null;
            SyllabusPlanDay lastDay = null;

            if (weeks != null) {
                for (SyllabusWeek week : weeks) {
                    for (SyllabusPlanDay day : week.getDays()) {
                        if (SyllabusPlanDay.isOutOfSchedule(day)) {
                            continue;
                        }
                        // A scheduled day at the current selectedTime wins at once. On first use
                        // that is today's start, so a plan running today selects today.
                        if (selectedTime == day.getTime()) {
                            return day;
                        }
                        // candidate ends as the first scheduled day and lastDay as the last one.
                        if (candidate == null) {
                            candidate = day;
                        }
                        lastDay = day;
                    }
                }
                // Before the plan starts, the first day is selected. For example, if the first day
                // is tomorrow, candidate is returned.
                if (candidate != null && System.currentTimeMillis() < candidate.getTime()) {
                    selectedTime = candidate.getTime();
                    return candidate;
                }
                // If the plan's last day has begun or passed, the last day is selected. When today
                // falls inside the plan but matches no scheduled day, neither rule applies and
                // null is returned.
                if (lastDay != null && System.currentTimeMillis() >= lastDay.getTime()) {
                    selectedTime = lastDay.getTime();
                    return lastDay;
                }
            }

            return null;
        }

    }

    /**
     * Sets up both pagers, then shows any cached plan immediately. The plan is fetched from the
     * server when there is no cached plan or the saved state asks for a refresh.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.syllabus_my_detail);

        {
            ViewPager viewPager = (ViewPager) findViewById(R.id.tabViewPager);
            viewPager.setAdapter(tabAdapter);
        }

        {
            ViewPager viewPager = (ViewPager) findViewById(R.id.detailViewPager);
            viewPager.setAdapter(detailAdapter);
        }
        plan = SyllabusManager.getInstance().getCurrentSyllabus();
        if (plan != null) {
            refreshPlanUi();
        }
        // Without a cached plan a refresh is always done; with one, the saved-state flag decides
        // and defaults to true when the key is absent.
        final boolean needRefresh = plan != null ? savedInstanceState.getBoolean("KEY_B_NEED_REFRESH", true) : true;
        if (needRefresh) {
            if (plan == null) {
                showDefaultLoading();
            }
            loadDefaultPlan();
        }

        // Clears the new-recommendation and new-plan marks for this template. It runs only when a
        // plan was already cached at creation.
        if (plan != null) { // 每次进入了训练模块后，就应该将“新品推荐”、“新计划”的标记信息删除
            TrainManager.getInstance().removeNewRecommendSyllabus(getContext(), plan.getTemplateId());
            SyllabusManager.getInstance().removeNewTemplateId(getContext(), plan.getTemplateId());
        }

        // The gift button's visibility comes from the system config and is set once here.
        vipGift.setVisibility(SystemConfigManager.getInstance().isShowShareMemberBtn() ? View.VISIBLE : View.GONE);
    }

    /**
     * Before leaving, it also finishes the run of preview, start-time and join screens stacked
     * directly below this one. That way back returns past the sign-up flow.
     */
    @Override
    public void onBackPressed() {
        try {
            List<Activity> activities = AppManager.getInstance().getRunningActivities();
            // Starts at size minus two, skipping the last running activity, and stops at the first
            // activity of any other type.
            for (int i = activities.size() - 2; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity instanceof SyllabusPreviewActivity || activity instanceof SyllabusStartTimeActivity || activity instanceof SyllabusJoinActivity) {
                    activity.finish();
                } else {
                    break;
                }
            }
        } catch (Throwable t) {
        }
        // Runs whether or not the loop above threw, since any exception is caught.
        super.onBackPressed();
    }

    /**
     * Drops the dialog reference when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialog = null;
    }

    /**
     * Deletes the current plan on the server while showing the loading view. It closes this screen
     * on success and shows the error otherwise.
     */
    private void deletePlan() {
        showDefaultLoading();
        SyllabusManager.getInstance().requestDeletePlan(getContext(), plan.getPlanId(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resultBean) {
                dismissLoading();
                if (ResponseBean.isSuccess(resultBean)) {
                    finish();
                } else {
                    showNetworkError(resultBean);
                }
            }
        });
    }

    /**
     * Opens the membership invite flow. The share info is fetched for this plan's template on the
     * first tap and cached in vipShareInfo for later taps.
     */
    @BindClick(R.id.vipGift)
    public void onVipGiftClicked(View btn) {
        // With cached info, the plan title may be null when no plan is loaded.
        if (vipShareInfo != null) {
            FlowUtil.startVipInvite(getHostInterface(), vipShareInfo.getCount(), vipShareInfo.getUrl(), plan != null ? plan.getTitle() : null);
        } else if (plan != null) {
            showDefaultLoading();
            ShareBusiness.getInstance().queryShareVipLeftCountForSyllabus(getContext(), plan.getTemplateId(), new ActionTask.ResultCallback<ShareMemberResponse>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ShareMemberResponse model) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(model)) {
                        vipShareInfo = model;
                        FlowUtil.startVipInvite(getHostInterface(), vipShareInfo.getCount(), vipShareInfo.getUrl(), plan != null ? plan.getTitle() : null);
                    } else {
                        showNetworkError(model);
                    }
                }
            });
        }
    }

    /**
     * Fetches the user's default plan, then reads the current syllabus back from SyllabusManager
     * rather than from the response.
     */
    private void loadDefaultPlan() {
        SyllabusManager.getInstance().queryDefaultPlan(getContext(), new ActionTask.ResultCallback<UserTrainingPlanResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingPlanResponseBean resultBean) {
                dismissLoading();
                // The UI update is posted to the main thread because the callback thread is not
                // assumed to be the UI thread.
                if (ResponseBean.isSuccess(resultBean)) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            plan = SyllabusManager.getInstance().getCurrentSyllabus();
                            // A successful response with no current syllabus closes the screen.
                            if (plan == null) {
                                finish();
                            } else {
                                refreshPlanUi();
                            }
                        }
                    });
                } else if (plan == null) {
                    showNetworkError(resultBean);

                }
            }
        });
    }

    /**
     * Rebinds everything derived from plan: pay context, weeks, both adapters, pager linking,
     * default selection, notification listeners, pager height, blocked alert, purchase check and
     * nav menu, ending with reloadUiNow. It needs a non-null plan.
     */
    private void refreshPlanUi() {
        // Skipped while finishing, since a network callback can arrive after finish.
        if (isFinishing()) {
            return;
        }
        // Records the template id and source for any payment started from this screen;
        // restartSyllabus passes this pay context along.
        getPayContext().setTpTemplateId(plan.getTemplateId());
        getPayContext().setFromType(4);
        getPayContext().setFromId((long) plan.getTemplateId());

        // Both adapters get this same list, so their day instances are shared and getPageIndex
        // identity lookups work across them.
        weeks = SyllabusManager.groupByWeeks(plan, true);

        tabAdapter.setData(plan, weeks);
        tabAdapter.notifyDataSetChanged();

        detailAdapter.setData(plan, weeks);
        detailAdapter.notifyDataSetChanged();

        final ViewPager pager = (ViewPager) findViewById(R.id.tabViewPager);
        final ViewPager detailPager = (ViewPager) findViewById(R.id.detailViewPager);

        // Tab clicks move the detail pager to the matching day; getPageIndex returns 0 for a day
        // without a detail page.
        tabAdapter.listener = new TabAdapter.OnTabClickListener() {
            @Override
            public void onTabClicked(SyllabusPlanDay spd) {
                int position = detailAdapter.getPageIndex(spd);
                detailPager.setCurrentItem(position);
            }
        };

        // Swiping the detail pager copies the day's time into the tab selection and scrolls the
        // tab strip to that day's week.
        detailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int arg0) {
                SyllabusPlanDay day = detailAdapter.getItem(arg0);
                // Setting selectedTime directly and then calling notifyDataSetChanged rebinds live
                // tab pages so the indicator follows the swipe.
                tabAdapter.selectedTime = day.getTime();
                tabAdapter.notifyDataSetChanged();
                int w = tabAdapter.getPageIndex(day);
                pager.setCurrentItem(w, true);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Guards the remaining plan-dependent setup, although the method already dereferenced plan
        // above.
        if (plan != null) {
            SyllabusPlanDay defaultSelectedDay = tabAdapter.findDefaultDay();
            // When findDefaultDay gives nothing, such as today falling on an unscheduled day
            // mid-plan, it falls back to the first plan day, or to the last one if that has
            // already started.
            if (defaultSelectedDay == null && plan.getPlans().size() > 0) {
                defaultSelectedDay = plan.getPlans().get(0);
                SyllabusPlanDay day = plan.getPlans().get(plan.getPlans().size() - 1);
                if (day.getTime() < System.currentTimeMillis()) {
                    defaultSelectedDay = day;
                }
            }
            if (defaultSelectedDay != null) {
                // Both pagers jump without animation so the screen opens on the selected day.
                pager.setCurrentItem(tabAdapter.getPageIndex(defaultSelectedDay), false);
                detailPager.setCurrentItem(detailAdapter.getPageIndex(defaultSelectedDay), false);
            }

            // Registers for body-measurement changes, syllabus updates and syllabus joins, handled
            // in onNotification.
            NotificationCenter.getInstance().addListener(this, "NOTIFICATION_BODY_MEASURES_MODIFY");
            NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SYLLABUS_UPDATE");
            NotificationCenter.getInstance().addListener(this, "NOTIFICATION_SYLLABUS_JOIN");

            // Grows the detail pager once the layout has a height; see adjustDetailPagerHeight.
            adjustDetailPagerHeight();

            boolean inCamp = plan.getCampId() != null && plan.getCampId() != 0;
            // The blocked dialog is shown only for non-camp plans that are blocked, when no dialog
            // is already showing and no alert has been shown yet in this instance.
            if (!inCamp && (dialog == null || !dialog.isShowing()) && plan.isBlocked() && !alertShown) {
                alertShown = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Uses the server's block reason when it is non-empty, otherwise a fixed default
                // message.
                builder.setMessage(plan.getBlockReason() != null && plan.getBlockReason().length() > 0 ? plan.getBlockReason() : "你已连续多天没有进行训练，为了帮助您更好的训练建议你");

                builder.setPositiveButton("重新开始", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartSyllabus();
                    }
                });
                builder.setNegativeButton("试试别的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlowUtil.startSyllabusChoose(getHostInterface(), null);
                        finish();
                    }
                });
                // Non-cancelable so the user must either restart the plan or go choose another.
                builder.setCancelable(false);
                dialog = builder.create();
                dialog.show();
            }

            // With no payment info cached for this template, it asks the server. A purchase that
            // has a failure time triggers a reload so the expiry line appears.
            if (plan != null) {
                PayTrainingPlanBean currentPayInfoTp = PaymentManager.getInstance().getPayInfoTp(plan.getTemplateId());
                if (currentPayInfoTp == null) {
                    PaymentManager.getInstance().checkTpPurchase(SyllabusDetailActivity.this, plan.getTemplateId(), new ActionTask.ResultCallback<StPurchaseResponseBean>() {

                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, StPurchaseResponseBean resultBean) {
                            if (ResponseBean.isSuccess(resultBean)){
                                if (resultBean.getPayTrainingPlan() != null && resultBean.getPayTrainingPlan().getFailureTime() > 0){
                                    reloadUiNow();
                                }
                            }
                        }
                    });

                }
            }

        }

        // 配置导航栏
        getNavBar().setOnMenuClickListener(new View.OnClickListener() {
               @Override
               public void onClick(final View v) {
                   if (plan!=null){
                       final String[] menus = new String[]{"分享", "退出该计划?", "切换计划", "下载管理"};
                       // Camp plans offer only the download entry. Other plans get share, switch,
                       // exit and download in that order; handlers below compare the clicked title
                       // with these strings, so order does not affect dispatch.
                       com.talrizo.core.util.ViewUtil.showPopupMenu(v, (plan.getCampId() != null && plan.getCampId() != 0) ? new String[]{menus[3]} : new String[]{menus[0], menus[2], menus[1], menus[3]}, new PopupMenu.OnMenuItemClickListener() {
                           @Override
                           public boolean onMenuItemClick(MenuItem item) {

                               // Dispatch is by title text, so the strings in menus must stay
                               // unique.
                               if (menus[0].equals(item.getTitle())) {
                                   ShareBusiness.getInstance().showShareTp(getActivity(), plan.getTemplateId(),  plan.getTitle(), plan.getImgUrl());
                               } else if (menus[1].equals(item.getTitle())) {
                                   ViewUtil.showAlert(getHostInterface(), "退出后将不能继续使用本训练计划，训练记录不会保留，确认退出吗？", "确认", "取消", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           deletePlan();
                                       }
                                   }, null);

                               } else if (menus[2].equals(item.getTitle())) {
                                   FlowUtil.startSyllabusChoose(getHostInterface(), null);
                               } else if (menus[3].equals(item.getTitle())) {
                                   FlowUtil.startDownloadManagerSyllabusPlan(getHostInterface());
                               }
                               return true;
                           }
                       });
                   }
               }
           }
        );

        if (plan==null || plan.getCampId()==null || plan.getCampId() == 0) {
        }else {
        }

        // Refreshes header, progress and adapters through the base class's reload path, which
        // calls reloadUi.
        reloadUiNow();
    }

    /**
     * Offers two choices: index 0 restarts the current plan and index 1 opens plan selection.
     */
    public void onNextClicked(View btn) {
        com.talrizo.core.util.ViewUtil.showContextMenu(getContext(), new String[]{"重复当前课程", "试试别的"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    restartSyllabus();
                } else if (which == 1) {
                    FlowUtil.startSyllabusChoose(getHostInterface(), null);
                }
            }
        });
    }

    /**
     * Restarting goes through the preview screen when payment is needed, otherwise straight to
     * choosing a start time.
     */
    private void restartSyllabus() {
        // Payment is needed only when the plan is not free, VIP is not valid and the template was
        // not purchased; any one of those conditions skips payment.
        boolean needPay = !SyllabusPlan.isFree(plan) && (!ContextManager.getInstance().isVipValid()) && !PaymentManager.getInstance().isTpPurchased(plan.getTemplateId()) ;

        if (needPay) {
            FlowUtil.startSyllabusPreview(getHostInterface(), plan.getTemplateId(), getPayContext());
        } else {
            FlowUtil.startSyllabusJoinSetStartTime(getHostInterface(), plan.getTemplateId());
        }
    }

    /**
     * Sets the detail pager height to fit the tallest day so pages do not clip. It retries every
     * 200 ms until the pager has been laid out.
     */
    private void adjustDetailPagerHeight() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.detailViewPager);
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (plan!=null && !isFinishing()) {
                    // A zero height means the layout has not run yet, so the method schedules
                    // itself again.
                    if (viewPager.getHeight() > 0) {
                        // A fixed 61 dp header is added to every day's estimated height.
                        int header = com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 61);

                        int maxHeight = 0;
                        for (SyllabusPlanDay day : plan.getPlans()) {
                            boolean isFuture = day.getTime() > System.currentTimeMillis();
                            // Days hidden behind the arranging view are skipped, since their items
                            // are not shown.
                            boolean isAlsoDelayed = isFuture && plan.isNeedLock() && plan.getCampId() != null && plan.getCampId() != 0;
                            if (isAlsoDelayed) {
                                continue;
                            }
                            boolean hasIntro = day.getIntros().size() > 0;
                            int infos1 = day.getInfos1().size();
                            int tasks = day.getTasks().size();
                            int infos2 = day.getInfos2().size();
                            int tips = day.getTips().size();

                            int itemsHeight = 0;
                            // Intro height is the screen width minus 30 dp, divided by 1.9022,
                            // plus 15 dp. Every row adds 50 dp, so a day with 2 tasks and 1 tip
                            // estimates 150 dp plus the 61 dp header, 211 dp.
                            itemsHeight += hasIntro ? (int) ((getResources().getDisplayMetrics().widthPixels - com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 15 * 2)) / 1.9022f + com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 60 - 45)) : 0;
                            itemsHeight += infos1 * com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 50);
                            itemsHeight += tasks * com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 50);
                            itemsHeight += infos2 * com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 50);
                            itemsHeight += tips * com.talrizo.core.util.ViewUtil.dipToPx(getContext(), 50);

                            maxHeight = Math.max(itemsHeight + header, maxHeight);
                        }
                        // Takes the larger of the estimate and the current height, so the pager
                        // only ever grows here.
                        viewPager.getLayoutParams().height = Math.max(maxHeight, viewPager.getHeight());
                        viewPager.requestLayout();
                    } else {
                // Retried only while a plan exists and the activity is not finishing, which ends
                // the polling once either changes.
                adjustDetailPagerHeight();
                    }
                }
            }
        }, 200);
    }

    /**
     * Routes the three registered notifications: a syllabus update reloads and may show the finish
     * alert, and a join closes this screen when it is in the background.
     */
    @Override
    public void onNotification(String notificationName, Object notificationData) {
        if ("NOTIFICATION_SYLLABUS_UPDATE".equals(notificationName)) {
            reloadUiNow();
            showAllFinishAlert();

        } else if ("NOTIFICATION_SYLLABUS_JOIN".equals(notificationName)) {
            // resumed is the base class's state; closing only when not resumed avoids removing a
            // screen the user is looking at.
            if (!resumed) {
                finish();
            }
        } else if ("NOTIFICATION_BODY_MEASURES_MODIFY".equals(notificationName)) {
            // 身体指标在 reloadUi 中已处理
        }
    }

    /**
     * Refetches the plan whenever the user comes back to this screen after it was stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadDefaultPlan();
    }

    /**
     * Every start reloads the header and may show the all-finished alert.
     */
    @Override
    protected void onStart() {
        super.onStart();
        reloadUiNow();
        showAllFinishAlert();
    }

    /**
     * Shows the all-finished alert once, for non-camp plans only, offering a restart or a switch
     * to another plan.
     */
    private void showAllFinishAlert() {
        // alertShown is checked first so this alert does not appear after the blocked dialog, or a
        // second time.
        if (!alertShown && SyllabusPlan.isAllFinish(plan) && (plan.getCampId() == null || plan.getCampId() == 0)) {

            alertShown = true;
            ViewUtil.showAlert(getHostInterface(), "恭喜", "你已完成全部课程，革命尚未成功，同志还需努力！", "重新开始", "试试别的", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    restartSyllabus();
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FlowUtil.startSyllabusChoose(getHostInterface(), null);
                }
            });
        }

    }

    /**
     * Refreshes the expiry line, title, day counter, progress, block prompt, both adapters, the
     * weight comparison and the next button from the current plan. A null plan yields placeholder
     * text.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        final PayTrainingPlanBean currentPayInfoTp = this.plan != null ? PaymentManager.getInstance().getPayInfoTp(this.plan.getTemplateId()) : null;

        // The expiry date shows only for non-camp plans whose cached payment info has a positive
        // failure time.
        if (this.plan != null && (this.plan.getCampId() == null || this.plan.getCampId() == 0) && currentPayInfoTp != null && currentPayInfoTp.getFailureTime() > 0) {
            expireTime.setText("使用日期至：" + TimeUtils.format("yyyy年MM月dd日", currentPayInfoTp.getFailureTime()));
        }else{
            expireTime.setText(null);
        }

        // 配置标题、进度等
        TextView titleTextView = (TextView) findViewById(R.id.planTitle);
        TextView daysTextView = (TextView) findViewById(R.id.planDays);
        TextView percentTextView = (TextView) findViewById(R.id.planPercent);
        BitmapProgressBar progressBar = (BitmapProgressBar) findViewById(R.id.planProgress);
        View blockPromptView = findViewById(R.id.blockPrompt);
        if (plan == null) {
            setTitle(null);
            titleTextView.setText(null);
            daysTextView.setText("第 / 天");
            percentTextView.setText("完成 %");
            progressBar.setPercent(0);
            blockPromptView.setVisibility(View.GONE);
        } else {
            setTitle(plan.getTitle());
            titleTextView.setText(plan.getTitle());
            // infos[0], infos[1] and infos[2] feed the day total, the current day and the percent
            // complete.
            int infos[] = SyllabusPlan.getCurrentInfos(plan);
            // Camp plans show the day number as-is over total minus one; here the camp test is a
            // positive id rather than a non-zero one.
            if (plan.getCampId() != null && plan.getCampId() > 0) {
                daysTextView.setText("第 " + infos[1] + "/" + (infos[0] - 1) + " 天");
            } else {
                // Other plans show the day one-based over the total. For example, infos {30, 4,
                // 13} gives day 5/30 and 13%.
                daysTextView.setText("第 " + (infos[1] + 1) + "/" + infos[0] + " 天");
            }
            percentTextView.setText("完成 " + infos[2] + "%");
            progressBar.setPercent(infos[2]);
            blockPromptView.setVisibility(plan.isBlocked() ? View.VISIBLE : View.GONE);
        }

        tabAdapter.notifyDataSetChanged();
        detailAdapter.notifyDataSetChanged();

        View vsContainer = findViewById(R.id.vsContainer);
        // The comparison shows only for camp plans with a non-zero average weight loss; values are
        // read as thousandths of a kilogram.
        if (plan != null && plan.getCampId() != null && plan.getCampId() != 0 && plan.getAvgWeightLoss() != null && plan.getAvgWeightLoss() != 0) {
            vsContainer.setVisibility(View.VISIBLE);
            TextView rightTextView = (TextView) vsContainer.findViewById(R.id.vsValueLeft);
            TextView leftTextView = (TextView) vsContainer.findViewById(R.id.vsValueRight);
            BitmapProgressBar progressBar2 = (BitmapProgressBar) vsContainer.findViewById(R.id.vsProgressLeft);

            // Negates the average and divides by 1000. For example, an average of -2500 is
            // displayed as 2.5 kg.
            leftTextView.setText(FormatUtil.formatNumberWithDecimal(-1.0f * plan.getAvgWeightLoss() / 1000.0f, 1) + "kg");

            int totalLoss = 0;
            if (plan.getBodyMeasurements().size() > 0) {
                int fromWeight = 0;
                // fromWeight is the first non-zero measured weight and toWeight the last; with all
                // weights zero both stay 0 and totalLoss is 0.
                for (int i = 0; i < plan.getBodyMeasurements().size(); i++) {
                    fromWeight = plan.getBodyMeasurements().get(i).getWeight();
                    if (fromWeight != 0) {
                        break;
                    }
                }
                int toWeight = 0;
                for (int i = plan.getBodyMeasurements().size() - 1; i >= 0; i--) {
                    toWeight = plan.getBodyMeasurements().get(i).getWeight();
                    if (toWeight != 0) {
                        break;
                    }
                }
                // A positive totalLoss means the weight went down between the first and last
                // non-zero measurements.
                totalLoss = fromWeight - toWeight;
            }

            // A positive loss gets a plus sign; a negative value carries its own minus. With zero
            // loss the sign follows the negated average, so an average of -2500 and no loss shows
            // plus 0.0 kg.
            rightTextView.setText((totalLoss > 0 ? "+" : totalLoss == 0 ? (((-1 * plan.getAvgWeightLoss()) > 0) ? "+" : "-") : "") + (totalLoss * 1.0f / 1000) + "kg");

            // Percent is the user's loss over the negated average, only when both have the same
            // sign. For example, a loss of 1000 against an average of -2500 gives 40; opposite
            // signs give 0.
            int percent = (totalLoss * (-1 * plan.getAvgWeightLoss()) > 0) ? (int) ((totalLoss * 1.0f / (-1 * plan.getAvgWeightLoss())) * 100) : 0;
            progressBar2.setPercent(percent);
        } else {
            vsContainer.setVisibility(View.GONE);
        }

        // The next button appears only for plans whose camp id is null (not merely zero) that are
        // all finished, blocked or expired.
        findViewById(R.id.nextButton).setVisibility((plan != null && (SyllabusPlan.isAllFinish(plan) || plan.isBlocked() || SyllabusPlan.isExpired(plan)) && plan.getCampId() == null) ? View.VISIBLE : View.GONE);
    }
}
