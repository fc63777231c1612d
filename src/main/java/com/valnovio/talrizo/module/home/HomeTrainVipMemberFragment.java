/*
 * Builds the VIP member home tab: a time-of-day greeting with the membership expiry date, a
 * looping carousel of shuffled VIP training-plan templates, and up to three horizontal rows of
 * program cards. init reads whatever the train, program and syllabus managers already hold. It
 * starts network queries when recommendations, any row or the template list is missing, or when
 * isStarted() is false. Each successful query callback hops to the UI thread, re-reads the manager
 * and redraws only its own section. reloadUi redraws all three sections, the VIP update
 * notification refreshes only the header, and row contents pass through fixPrograms before they
 * are bound.
 */
package com.valnovio.talrizo.module.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.PayMemberBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.ProgramSubjectBean;
import com.talrizo.core.bean.TrainingRecommendBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.TrainingRecommendsResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.response.TrainingPlanTemplatesResponseBean;
import com.talrizo.core.business.Matcher2;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.viewpager.LoopViewPager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The layout is bound through the annotation, and the fragment registers itself as a notification
 * listener in init so that membership changes can refresh the header.
 */
@BindLayout(R.layout.home_train_vip_member)
public class HomeTrainVipMemberFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    @BindView(R.id.vipWelcome)
    TextView vipWelcome;
    @BindView(R.id.vipExpire)
    TextView vipExpire;

    @BindView(R.id.syllabusViewPager)
    LoopViewPager syllabusViewPager;
    @BindView(R.id.syllabusPageIndex)
    TextView syllabusPageIndex;
    /**
     * Injected by the framework and shared by the carousel setup in init and by refreshTemplates,
     * which swaps its data.
     */
    @BindObj
    BannerPagerAdapter tpAdapter;

    @BindView(R.id.programContent)
    ViewGroup programContent;

    /**
     * The matched recommendation supplies both the VIP program IDs that lead the recommend row and
     * the ignore set that every row is filtered against, so it is read before the subjects are
     * built.
     */
    TrainingRecommendBean trainingRecommend;

    /**
     * The three row subjects are rebuilt from manager caches whenever programs or recommendations
     * arrive, and refreshProgramLines shows only the non-empty ones.
     */
    ProgramSubjectBean recommendSubject;
    ProgramSubjectBean newSubject;
    ProgramSubjectBean advancedSubject;

    /**
     * Holds the manager's template list itself, so the in-place shuffle in refreshTemplates
     * reorders that list.
     */
    List<TrainingPlanTemplate> vipTemplates;

    /**
     * Returning to the screen updates the greeting and expiry date. The rows and the carousel are
     * left as they were.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshVipInfo();
    }

    /**
     * Hours 4 to 11 give the morning text, hours 12 to 17 give the afternoon text, and every other
     * hour, including 0 to 3, falls through to the evening text. For example, 02:30 yields the
     * evening greeting.
     */
    private String greeting() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour>=4 && hour<12) return "上午好，尊敬的会员";
        if (hour>=12 && hour<18) return "下午好，尊敬的会员";
        return "晚上好，尊敬的会员";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_USER_VIP_UPDATE");

        // The subjects are built after the recommendation is read, because buildRecommendSubject
        // and fixPrograms depend on it.
        trainingRecommend =TrainManager.getInstance().getMatchedRecommend();
        recommendSubject = buildRecommendSubject();
        newSubject = buildNewSubject();
        advancedSubject = buildAdvancedSubject();
        // The query also runs when the fragment is not yet started, even if a cached
        // recommendation exists, so fresh data can replace it.
        if (trainingRecommend==null || !isStarted()) {
            TrainManager.getInstance().queryRecommends(getContext(), new ActionTask.ResultCallback<TrainingRecommendsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, TrainingRecommendsResponseBean resultObj) {
                    if (ResponseBean.isSuccess(resultObj)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the rows are redrawn here. The subjects are not rebuilt, so
                                // a new recommendation changes the ignore filtering in fixPrograms
                                // but not the recommend row's contents until the program callback
                                // or another rebuild runs.
                                trainingRecommend = TrainManager.getInstance().getMatchedRecommend();
                                refreshProgramLines();
                            }
                        });
                    }
                }
            });
        }

        // One empty row is enough to trigger a full program query. On success all three subjects
        // are rebuilt, not just the empty one.
        if (recommendSubject.getProgramIds().size()==0 || newSubject.getProgramIds().size()==0 || advancedSubject.getProgramIds().size()==0) {
            ProgramManager.getInstance().queryPrograms(getContext(), new ActionTask.ResultCallback<ProgramResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ProgramResponseBean resultObj) {
                    if (ResponseBean.isSuccess(resultObj)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recommendSubject = buildRecommendSubject();
                                newSubject = buildNewSubject();
                                advancedSubject = buildAdvancedSubject();
                                refreshProgramLines();
                            }
                        });
                    }
                }
            });
        }

        // With a negative margin of 45dp the neighbouring cards overlap the current one. Keeping
        // three pages off-screen on each side leaves the peeking cards laid out.
        syllabusViewPager.setOffscreenPageLimit(3);
        syllabusViewPager.setPageMargin(ViewUtil.dipToPx(getContext(), -45));
        syllabusViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            private float minScale = 0.8f;

            @Override
            public void transformPage(View page, float position) {
                float absPosition = Math.abs(position);

                // Scale moves linearly from 1.0 at the centre to minScale at one page away and
                // then stays there. For example, position 0 gives 1.0, position 0.5 gives 0.8 +
                // 0.5 × 0.2 = 0.9, and position 1.5 gives 0.8.
                float scale = minScale + (1-Math.min(1, absPosition)) * (1 - minScale);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        syllabusViewPager.setLoopOnPageChangeListener(new LoopViewPager.SimpleOnLoopPageChangeListener(){
            @Override
            public void onPageSelected(int position, int realPosition) {
                // The page index shows position + 1 over the adapter's real item count, for
                // example "2/6".
                syllabusPageIndex.setText((position + 1) +"/"+tpAdapter.getRealCount());
            }
        });
        syllabusViewPager.setAdapter(tpAdapter);
        // The same condition pattern as the other sections applies: the query runs when there are
        // no cached VIP templates or the fragment is not started, and the cached list is still
        // drawn by reloadUiIfReady below.
        vipTemplates = SyllabusManager.getInstance().getTemplatesVip();
        if (vipTemplates==null || vipTemplates.size() == 0 || !isStarted()) {
            SyllabusManager.getInstance().queryAllTemplate(this.getContext(), true, new ActionTask.ResultCallback<TrainingPlanTemplatesResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, TrainingPlanTemplatesResponseBean resultObject) {
                    if (ResponseBean.isSuccess(resultObject)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vipTemplates = SyllabusManager.getInstance().getTemplatesVip();
                                refreshTemplates();
                            }
                        });
                    }
                }
            });
        }
        // Renders from cached data right away; the callbacks above redraw their sections again
        // once the queries succeed.
        reloadUiIfReady();
    }

    /**
     * Runs in two passes over the row list, walking backwards so that removals do not shift
     * indexes still to be visited. Any exception is logged and the list is left as it was at that
     * moment.
     */
    private void fixPrograms(List<ProgramSubjectBean> subs) {
        try {
            Set<Integer> ignoreIds = trainingRecommend!=null ? trainingRecommend.getIgnoreProgramIds() : new HashSet<Integer>();

            // This list is shuffled in place below, which reorders the list returned by the
            // manager.
            List<ProgramBean> allProVipPrograms = ProgramManager.getInstance().getAllProgramsVisible();

            // First pass: a subject with type 2 and no IDs is filled with up to 5 shuffled visible
            // programs, skipping ignored IDs. For example, if 2 of the first 7 shuffled programs
            // are ignored, the 5 others fill the subject.
            for (int i=subs.size()-1; i>=0; i--) {
                ProgramSubjectBean sub = subs.get(i);
                // 如果列表为空，那填充
                if (sub.getType()==2 && sub.getProgramIds().size()==0) {
                    Collections.shuffle(allProVipPrograms);
                    for (int j=0; j<allProVipPrograms.size() && sub.getProgramIds().size()<5; j++) {
                        ProgramBean lesson = allProVipPrograms.get(j);
                        if (!ignoreIds.contains(lesson.getId())) sub.getProgramIds().add(lesson.getId());
                    }
                }
            }

            // Second pass: ignored IDs are stripped from every subject, including IDs just added,
            // and any subject left empty is removed. The row therefore disappears instead of
            // rendering blank.
            for (int i=subs.size()-1; i>=0; i--) {
                ProgramSubjectBean sub = subs.get(i);
                for (int j=sub.getProgramIds().size()-1; j>=0; j--) {
                    if (ignoreIds.contains(sub.getProgramIds().get(j))) {
                        sub.getProgramIds().remove(j);
                    }
                }

                // 如果列表为空，那删除本行
                if (sub.getProgramIds().size()==0) {
                    subs.remove(i);
                }
            }

        }catch (Exception e) {
            ViewUtil.printError("fixProgram", e);
        }
    }


    /**
     * Only non-empty subjects are collected, in the fixed order recommend, new, advanced, and they
     * are filtered again by fixPrograms. Position 0 is therefore whichever of these comes first.
     */
    private void refreshProgramLines() {
        List<ProgramSubjectBean> programSubjectBeans = new ArrayList<ProgramSubjectBean>();
        if (this.recommendSubject!=null && this.recommendSubject.getProgramIds().size()>0) {
            programSubjectBeans.add(this.recommendSubject);
        }
        if (this.newSubject!=null && this.newSubject.getProgramIds().size()>0) {
            programSubjectBeans.add(this.newSubject);
        }
        if (this.advancedSubject!=null && this.advancedSubject.getProgramIds().size()>0) {
            programSubjectBeans.add(this.advancedSubject);
        }

        // fixPrograms removes IDs from the shared subject objects themselves, so the filtering
        // also stays in the fields.
        fixPrograms(programSubjectBeans);

        // buildSubItem creates or updates one line view per subject. For each line, the updater
        // sets the title and binds the IDs to a horizontal adapter.
        ViewUtil.buildSubItem(programContent, R.layout.home_train_item_program_line, programSubjectBeans, new ViewUtil.ItemUpdater<ProgramSubjectBean>() {
            @Override
            public void updateUi(View vChild, final Integer _position, final ProgramSubjectBean userObject) {
                final TextView lineTitle = (TextView) vChild.findViewById(R.id.lineTitle);
                final View lineViewAll = vChild.findViewById(R.id.lineViewAll);
                final RecyclerView lineRecyclerView = (RecyclerView) vChild.findViewById(R.id.lineRecyclerView);

                lineTitle.setText(userObject.getTitle());
                // An adapter stored on the recycler view under this tag key is reused. Otherwise a
                // new one is created and attached.
                int dataKey = R.id.tag_9;
                Object obj = lineRecyclerView.getTag(dataKey);
                ProgramLineAdapter adapter = null;
                if (obj instanceof ProgramLineAdapter) {
                    adapter = (ProgramLineAdapter) obj;
                }
                if (adapter==null) {
                    adapter = new ProgramLineAdapter();
                    lineRecyclerView.setHorizontalAdapter(adapter);
                }
                // The first row puts the visible newest program IDs in front of its own IDs,
                // collected through a UniqueList. Other rows show their subject IDs unchanged.
                if (_position==0) {
                    UniqueList<Integer> pids = new UniqueList<Integer>();
                    pids.addAll(ProgramManager.getInstance().getVisibleNewestProgramIds());
                    pids.addAll(userObject.getProgramIds());
                    adapter.setProgramIds(new ArrayList<Integer>(pids));
                }else {
                    adapter.setProgramIds(userObject.getProgramIds());
                }
                // The new-course row is identified by its title string. This flag switches the
                // cards to show a monthly update label instead of the free badge.
                adapter.newCourse = userObject.getTitle().equals("会员新课");
                adapter.refreshOnUiThread();

                // The view-all control is hidden, but it keeps a listener that opens the essence
                // category list when one is cached, and otherwise this row's IDs.
                lineViewAll.setVisibility(View.GONE);
                lineViewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgramsCategoryResponseBean responseBean = ProgramManager.getInstance().getProgramsCategory();
                        FlowUtil.startPrograms(HomeTrainVipMemberFragment.this.asHost(),
                                responseBean != null && responseBean.getCatEssence()!=null ? responseBean.getCatEssence().getProgramIds() : userObject.getProgramIds(),
                                userObject.getTitle(), true);
                    }
                });
            }
        });

    }

    @BindClick(R.id.allPrograms)
    public void onAllProgramsClicked(View v) {
        List<ProgramBean> allProVipPrograms = ProgramManager.getInstance().getAllVipPrograms();
        // Sorts by ID descending, so IDs 3, 7, 5 become 7, 5, 3 before the full VIP list is
        // opened.
        Collections.sort(allProVipPrograms, new Comparator<ProgramBean>() {
            @Override
            public int compare(ProgramBean o1, ProgramBean o2) {
                if (o1.getId() < o2.getId()) return 1;
                else if (o1.getId() == o2.getId()) return 0;
                else return -1;
            }
        });

        FlowUtil.startPrograms(HomeTrainVipMemberFragment.this.asHost(), allProVipPrograms, "会员专享");
    }

    /**
     * Builds the recommend row from three sources in order: every VIP ID from the recommendation,
     * then each elite-new program not ignored and not already present, then shuffled
     * essence-category IDs until the row holds 5. For example, 3 VIP IDs plus 1 elite-new ID leave
     * room for exactly 1 essence ID. The first two sources are not capped, so the row can exceed
     * 5.
     */
    ProgramSubjectBean buildRecommendSubject() {
        ProgramSubjectBean subBean = new ProgramSubjectBean();
        subBean.setTitle("会员推荐");
        // With no recommendation the ignore set is empty, and rows draw only on the program
        // caches.
        Set<Integer> ignoreIds = trainingRecommend!=null ? trainingRecommend.getIgnoreProgramIds() : new HashSet<Integer>();
        Set<Integer> retainIds = new HashSet<Integer>();

        // The recommendation's VIP IDs are added without the ignore check. fixPrograms later
        // removes any that are ignored.
        if (trainingRecommend!=null) {
            subBean.getProgramIds().addAll(trainingRecommend.getVipProgramIds());
            retainIds.addAll(trainingRecommend.getVipProgramIds());
        }
        // 精选新课
        List<ProgramBean> elitedNew = ProgramManager.getInstance().getElitedNew();
        for (ProgramBean prog : elitedNew) {
            if (!ignoreIds.contains(prog.getId()) && !retainIds.contains(prog.getId())) {
                retainIds.add(prog.getId());
                subBean.getProgramIds().add(prog.getId());
            }
        }
        ProgramsCategoryResponseBean resp = ProgramManager.getInstance().getProgramsCategory();
        if (resp!=null && resp.getCatEssence()!=null) {
            List<Integer> lids = new ArrayList<Integer>(resp.getCatEssence().getProgramIds());
            Collections.shuffle(lids);
            for (Integer lessonId : lids) {
                if (subBean.getProgramIds().size()>=5) break;
                if (!ignoreIds.contains(lessonId) && !retainIds.contains(lessonId)) {
                    retainIds.add(lessonId);
                    subBean.getProgramIds().add(lessonId);
                }
            }
        }
        return subBean;
    }

    /**
     * Takes the first 5 VIP programs by descending ID, so it shows the highest IDs. The count
     * check follows the add, so at most 5 are taken.
     */
    ProgramSubjectBean buildNewSubject() {
        ProgramSubjectBean subBean = new ProgramSubjectBean();
        subBean.setTitle("会员新课");

        List<ProgramBean> Vips = ProgramManager.getInstance().getAllVipPrograms();
        // This comparator sorts the list returned by getAllVipPrograms in place.
        Collections.sort(Vips, new Comparator<ProgramBean>() {
            @Override
            public int compare(ProgramBean o1, ProgramBean o2) {
                if (o1.getId() < o2.getId()) return 1;
                else if (o1 == o2) return 0;
                else return -1;
            }
        });
        for (ProgramBean pro : Vips) {
            subBean.getProgramIds().add(pro.getId());
            if (subBean.getProgramIds().size() >= 5) break;
        }
        return subBean;
    }

    /**
     * Collects up to 5 random programs that are not offline, have difficulty 3 or above, are not
     * free under isFree and satisfy isVFree. Because of the shuffle, the selection changes on each
     * rebuild.
     */
    ProgramSubjectBean buildAdvancedSubject() {
        ProgramSubjectBean subBean = new ProgramSubjectBean();
        subBean.setTitle("进阶课程");

        List<ProgramBean> advanceds = ProgramManager.getInstance().getAllPrograms(new Matcher2<ProgramBean>() {
            @Override
            public boolean isMatch(ProgramBean object1) {
                return object1.getStatus() != ProgramBean.STATUS_OFFLINE
                        && object1.getDifficulty() >= 3
                        && !ProgramBean.isFree(object1)
                        && ProgramBean.isVFree(object1);
            }
        });
        Collections.shuffle(advanceds);
        for (ProgramBean pro : advanceds) {
            subBean.getProgramIds().add(pro.getId());
            if (subBean.getProgramIds().size() >= 5) break;
        }
        return subBean;
    }

    @BindClick(R.id.vip)
    public void onVipClicked(View v) {
        // Opens the VIP payment flow with this fragment's pay context.
        FlowUtil.startVipPay(asHost(), this.getPayContext(), 0);
    }

    @BindClick(R.id.vipRight)
    public void onVipRightClicked(View v) {
        // Opens the VIP privileges page from the system config URL in a web view.
        FlowUtil.startWebView(getContext(), SystemConfigManager.getInstance().getVipIntroUrl(), "会员特权", false, false, null);
    }

    /**
     * Called from onRestart, the VIP notification and reloadUi, so it must be able to run whenever
     * the views are bound.
     */
    private void refreshVipInfo() {
        vipWelcome.setText(greeting());

        PayMemberBean pm =  ContextManager.getInstance().getPayMember();
        // When there is no pay member or no failure time, the label keeps its prefix with an empty
        // date. Otherwise the date is formatted as year-month-day.
        vipExpire.setText("您的VIP有效期："+(pm==null ||pm.getFailureTime()==null?"":TimeUtils.format("yyyy-MM-dd", pm.getFailureTime())));

    }

    /**
     * Shuffles the cached VIP templates and keeps the first occurrence of each template ID. The
     * result is handed to the banner adapter, and the loop pager is reloaded so that its page
     * count and index match the new data.
     */
    private void refreshTemplates() {
        List<BannerPagerAdapter.BannerItem> data = new ArrayList<BannerPagerAdapter.BannerItem>();
        Set<Integer> templateIds = new HashSet<Integer>();
        if (vipTemplates!=null) {
            Collections.shuffle(vipTemplates);
            for (TrainingPlanTemplate template : vipTemplates) {
                if (!templateIds.contains(template.getId())) {
                    templateIds.add(template.getId());
                    data.add(new BannerPagerAdapter.BannerItem(template));
                }
            }
        }
        // The adapter is notified and the loop pager reloaded after the data is set. Without the
        // reload the loop view would keep the old real count.
        tpAdapter.setDataAndUpdateUi(data);
        tpAdapter.notifyDataSetChanged();
        syllabusViewPager.reloadAdapter();
        // Uses the pager's corrected current item, so the label starts at "1/N" after a reload
        // that lands on the first real page.
        syllabusPageIndex.setText((syllabusViewPager.getCurrentItemFixed() + 1) +"/"+tpAdapter.getRealCount());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The listener may be called off the main thread, so the header update is posted to the UI
     * thread.
     */
    @Override
    public void onNotification(String notificationName, Object arg) {
        if (notificationName.equals("NOTIFICATION_USER_VIP_UPDATE")) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshVipInfo();
                }
            });
        }
    }

    /**
     * Redraws all three sections from the current fields and manager caches.
     */
    @Override
    protected void reloadUi(ModelNotifier notifier) {
        refreshVipInfo();
        refreshProgramLines();
        refreshTemplates();
    }

    /**
     * Binds a plain list of program IDs and looks up each card's program and stats in the
     * ProgramManager cache at bind time. Cards for IDs that are not cached show empty text.
     */
    static class ProgramLineAdapter extends ItemAdapter<ProgramItemHolder> {
        List<Integer> programIds;
        boolean newCourse;

        @Override
        public int getRowCount() {
            // A null ID list counts as zero rows, so an adapter created before setProgramIds
            // renders nothing.
            return programIds !=null ? programIds.size() : 0;
        }

        @Override
        public Object getItem(int row) {
            return null;
        }

        /**
         * Stores the caller's list without copying it. refreshOnUiThread must be called afterwards
         * to redraw.
         */
        public void setProgramIds(List<Integer> pids) {
            this.programIds =pids;
        }

        @Override
        public ProgramItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ProgramItemHolder(viewGroup);
        }

        @Override
        public void onBindViewHolder(ProgramItemHolder viewHolder, int i) {
            final int programId = this.programIds.get(i);
            ProgramBean pro = ProgramManager.getInstance().getCachedProgram(programId);

            // The left divider is hidden only for the first card, so dividers appear only between
            // cards.
            viewHolder.borderLeft.setVisibility(i==0 ? View.GONE : View.VISIBLE);
            viewHolder.itemImage.setImageIdLarge( pro!=null ? pro.getPhoto() : null);
            viewHolder.itemTitle.setText( pro!=null ? pro.getTitle() : null);

            ProgramStatBean stat = ProgramManager.getInstance().getCachedProgramState(programId);

            // The play count line appears only when stats are cached. For example, 120 plays gives
            // "120人训练过".
            viewHolder.itemDesc.setText( stat!=null ? stat.getPlayCount()+"人训练过" : null);
            viewHolder.itemDesc.setVisibility( stat!=null ? View.VISIBLE : View.GONE);

            viewHolder.badgeNew.setVisibility(ProgramManager.getInstance().isNewest(programId)?View.VISIBLE:View.GONE);

            // In the new-course row the free badge is always hidden. In other rows it depends on
            // isFree for the program, which may be null here.
            viewHolder.freeIndicator.setVisibility(newCourse ? View.GONE : (ProgramBean.isFree(pro) ? View.VISIBLE : View.GONE));

            // The update label needs a create time later than the epoch. Calendar months are
            // zero-based, so a March date gives MONTH 2, which is shown as "3月更新".
            if (newCourse && pro!=null && pro.getCreateTime()!=null && pro.getCreateTime().getTime()>0) {
                viewHolder.updateTime.setVisibility(View.VISIBLE);
                Calendar c = Calendar.getInstance();
                c.setTime(pro.getCreateTime());
                int month = c.get(Calendar.MONTH);
                viewHolder.updateTime.setText(month+1 +"月更新");
            }else {
                viewHolder.updateTime.setVisibility(View.GONE);
            }

            // Only the image is clickable. It opens the program detail page through the context
            // resolved from the clicked view.
            viewHolder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startProgramDetail(AppUtil.getIContext(v.getContext()), programId, null, null);
                }
            });
        }
    }

    /**
     * Holds the views of one program card, bound by annotation from the subitem layout inflated in
     * the constructor.
     */
    public static class ProgramItemHolder extends BaseViewHolder {
        @BindView(R.id.borderLeft)
        View borderLeft;
        @BindView(R.id.itemImage)
        LazyLoadingImageView itemImage;
        @BindView(R.id.itemTitle)
        TextView itemTitle;
        @BindView(R.id.itemDesc)
        TextView itemDesc;
        @BindView(R.id.itemUpdateTime)
        TextView updateTime;
        @BindView(R.id.itemIndicatorNew)
        View badgeNew;
        @BindView(R.id.freeIndicator)
        View freeIndicator;

        public ProgramItemHolder(ViewGroup viewGroup) {
            super(viewGroup, R.layout.home_train_item_program_subitem);
        }
    }
}
