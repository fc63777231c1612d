/*
 * Builds the training home screen: a looping banner of recommendations and ads, a carousel of
 * training plan templates, rows of recommended programs, a row of coach categories, footer filter
 * chips and a set of entry tabs. init first copies whatever the manager singletons already hold
 * into fields, then starts the network queries. Each query callback hops to the main thread,
 * stores its result in the matching field and rebuilds one section. reloadUi rebuilds every
 * section from those fields. Template, category and program notifications trigger reloadUiIfReady,
 * while badges are refreshed in onStart and on badge notifications.
 */
package com.valnovio.talrizo.module.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramCategoryBean;
import com.talrizo.core.bean.ProgramStatBean;
import com.talrizo.core.bean.ProgramSubjectBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.TrainingRecommendBean;
import com.talrizo.core.bean.response.AdvertisementsResponseBean;
import com.talrizo.core.bean.response.IntResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ProgramStatsResponseBean;
import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.TrainingRecommendsResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.response.TrainingPlanTemplatesResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.movement.MovementManager;
import com.talrizo.core.business.PersistentCache;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.PageIndicator;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.scrollview.overscroll.ScrollView;
import com.talrizo.core.ui.viewpager.LoopViewPager;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@BindLayout(R.layout.home_train_recommend)
public class HomeTrainRecommendFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    public static class ProgramLineViewHolder extends BaseViewHolder {

        @BindView(R.id.itemIndicatorNew)
        View badgeNew;

        @BindView(R.id.borderLeft)
        View borderLeft;

        @BindView(R.id.freeIndicator)
        View freeIndicator;

        @BindView(R.id.itemDesc)
        TextView itemDesc;

        @BindView(R.id.itemImage)
        LazyLoadingImageView itemImage;

        @BindView(R.id.itemTitle)
        TextView itemTitle;

        public ProgramLineViewHolder(ViewGroup parent) {
            super(parent, R.layout.home_train_item_program_subitem);
        }
    }

    /**
     * Loop adapter for the top banner. recommends and advertisements are only inputs, and items is
     * the merged list that is actually paged. Callers must set the inputs and then call
     * notifyDataSetChanged to rebuild items, which is what updateBanner does.
     */
    public static class BannerPagerAdapter extends LoopViewPager.LoopAdapter {

        public List<RecommendBean> recommends;
        public List<Advertisement> advertisements;
        /**
         * Placement parameters from the banner response, forwarded unchanged to
         * AdvertisementManager.insertAdvList.
         */
        int advStartIndex, advInterval;

        List<BannerItem> items = new ArrayList<>();

        @Override
        public int getRealCount() {
            // Counts the merged items rather than the input lists, so it keeps its old value after
            // the setters run until notifyDataSetChanged rebuilds items.
            return items!=null ? items.size() : 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, int realPosition, View item) {
            container.removeView(item);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position, int realPosition) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View item = inflater.inflate(R.layout.home_recommend_adv_image, container, false);
            LazyLoadingImageView itemImage = (LazyLoadingImageView)item.findViewById(R.id.imageView);
            final BannerItem itemAdv = items.get(position);
            if (itemAdv.recommend != null) {
                itemImage.setImageIdLarge(itemAdv.recommend.getPhoto());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Routes the recommend's url through ProtocolUrlHandler, using the
                            // activity found from the page's context. Any exception from the cast
                            // or the navigation is swallowed, so the tap simply does nothing.
                            ProtocolUrlHandler.parseUrl((BaseActivity) AppUtil.getIContext(item.getContext()).getActivity(), itemAdv.recommend.getUrl());
                        }
                        catch (Exception e) {}
                    }
                });
            }
            else if(itemAdv.advertisement!=null) {
                itemImage.setImageIdLarge(itemAdv.advertisement.getImageUrl());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The click is reported before the ad is handled, so it is counted
                            // even if the handler then throws.
                            AdvertisementManager.getInstance().uploadClick(itemAdv.advertisement);
                            AdvClickHandler.handleAdvClicked((BaseActivity) AppUtil.getIContext(item.getContext()).getActivity(), itemAdv.advertisement, null);
                        }
                        catch (Exception e) {}
                    }
                });
            }
            container.addView(item);
            // Runs each time the pager instantiates this page, so a page that is recreated after
            // scrolling back into range is reported again.
            AdvertisementManager.getInstance().uploadShow(itemAdv.advertisement);
            return item;
        }

        @Override
        public void notifyDataSetChanged() {
            items.clear();
            if (recommends!=null) {
                for(RecommendBean recommend : recommends) {
                    BannerItem item = new BannerItem();
                    item.recommend = recommend;
                    items.add(item);
                }
            }
            if(advertisements!=null) {
                List<BannerItem> advItems = new ArrayList<>();
                for(Advertisement adv : advertisements) {
                    BannerItem item = new BannerItem();
                    item.advertisement = adv;
                    advItems.add(item);
                }
                AdvertisementManager.insertAdvList(items, advItems, advStartIndex, advInterval, false);
            }
            super.notifyDataSetChanged();
        }

        /**
         * Only stores the values; nothing changes on screen until notifyDataSetChanged runs.
         */
        public void setAdvs(List<Advertisement> advertisements, int startIndex, int interval) {
            this.advertisements = advertisements;
            this.advStartIndex = startIndex;
            this.advInterval = interval;
        }

        public void setRecommends(List<RecommendBean> recommends) {
            this.recommends = recommends;
        }
    }

    /**
     * Wraps either a recommend or an advertisement so that both can share one paged list.
     */
    public static class BannerItem {
        RecommendBean recommend;
        Advertisement advertisement;
    }

    @BindClick(R.id.tabCustom)
    public void onTabCustomClicked(View v) {
        FlowUtil.startStructedHome(asHost());
        EventLogger.logEvent("train_main_click_st");

    }

    @BindClick(R.id.tabProgram)
    public void onTabProgramClicked(View v) {
        FlowUtil.startProgramCatNormal(asHost());
    }

    @BindClick(R.id.tabPlan)
    public void onTabPlanClicked(View v) {
        FlowUtil.startSyllabusChoose(asHost(), null);
    }


    @BindClick(R.id.tabTimer)
    public void onTabTimerClicked(View v) {
        FlowUtil.startTimerList(asHost());
        EventLogger.logEvent("train_main_click_timer");
    }

    @BindClick(R.id.tabMLib)
    public void onTabMLibClicked(View v) {
        FlowUtil.startMovementHome(asHost());
        EventLogger.logEvent("train_main_click_motion_library");
    }

    @BindClick(R.id.tabLoseFat)
    public void onTabLoseFatClicked(View v) {
        // The loading indicator is dismissed first thing in the callback, so it closes on success
        // and on failure alike.
        showActivityLoading();
        SyllabusManager.getInstance().queryNeedSubmitCampDetail(getContext(), new ActionTask.ResultCallback<IntResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse resp, IntResponseBean respObj) {
                dismissActivityLoading();
                if (ResponseBean.isSuccess(respObj)) {
                    // A successful result of 1 opens the camp url from the system config. Any
                    // other successful value opens the fat-loss flow, and a failed response shows
                    // a network error.
                    if (respObj.getResult()==1) {
                        ProtocolUrlHandler.parseUrl((BaseActivity) getActivity(), SystemConfigManager.getInstance().getCampUrl());
                    }
                    else {
                        FlowUtil.startFatLose(asHost());
                    }
                }
                else {
                    showNetworkError(respObj);
                }
            }
        });
    }

    @BindView(R.id.advContainer)
    View advContainer;

    @BindView(R.id.advViewPager)
    LoopViewPager advViewPager;

    @BindView(R.id.advPageIndicator)
    PageIndicator advPageIndicator;

    /**
     * Within this class the simple name BannerPagerAdapter resolves to the nested class above, so
     * this field is the top banner adapter.
     */
    @BindObj
    BannerPagerAdapter bannerAdapter;

    /**
     * The same-package BannerPagerAdapter is shadowed by the nested class of the same name, so the
     * fully qualified name is needed here; this adapter feeds the plan carousel.
     */
    @BindObj
    com.valnovio.talrizo.module.home.BannerPagerAdapter tpAdapter;

    @BindView(R.id.scrollView)
    ScrollView scrollView;

    @BindView(R.id.tabProgramIcon)
    LazyLoadingImageView tabProgramIcon;

    @BindView(R.id.tabPlanIcon)
    LazyLoadingImageView tabPlanIcon;

    @BindView(R.id.badgeMovs)
    View badgeMovs;

    @BindView(R.id.badgeProgram)
    View badgeProgram;

    @BindView(R.id.badgePlan)
    View badgePlan;

    @BindView(R.id.tabCamp)
    View tabCampView;

    @BindView(R.id.tabCampIcon)
    LazyLoadingImageView tabCampIcon;

    @BindView(R.id.syllabusViewPager)
    LoopViewPager syllabusViewPager;

    @BindView(R.id.syllabusPageIndex)
    TextView syllabusPageIndex;

    @BindView(R.id.stTimerContainer)
    ViewGroup stTimerContainer;

    @BindView(R.id.stPartContainer)
    ViewGroup stPartContainer;

    /**
     * These fields hold the latest data for each section. The load methods write them, and the
     * update methods read them, so reloadUi can redraw any section at any time from the current
     * values.
     */
    List<TrainingPlanTemplate> templateSamples;
    RecommendBean freeRecommend;
    List<RecommendBean> trainAds;
    List<Advertisement> advertisements;
    /**
     * Placement values taken from the last successful banner response and passed to
     * bannerAdapter.setAdvs.
     */
    int advStartIndex, advInterval;
    TrainingRecommendBean trainingRecommend;
    List<ProgramCategoryBean> programCategories;

    @BindView(R.id.tabFreeStFeedIcon)
    LazyLoadingImageView tabFreeStFeedIcon;

    /**
     * Builds two rows of tappable chips that share one item layout: body parts from the male
     * movement cache, and four fixed duration labels. Both rows open the same free square flow. A
     * body part is passed as its first argument.
     */
    private void bindFooterItems() {
        List<String> partCats = MovementManager.getInstance().getMovementCache().getMale().getPartCats();
        ViewUtil.buildSubItem(stPartContainer, R.layout.home_train_recommend_footer_content_part_item, partCats, new ViewUtil.ItemUpdater<String>() {
            @Override
            public void updateUi(View itemView, Integer pos, final String part) {
                TextView itemTitle = itemView.findViewById(R.id.itemTitle);
                itemTitle.setText(part);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startSquareFree(asHost(), part, null, null);
                    }
                });
            }
        });

        // A duration label is passed as the second argument of startSquareFree, leaving the part
        // argument null.
        ViewUtil.buildSubItem(stTimerContainer, R.layout.home_train_recommend_footer_content_part_item, Arrays.asList("<10分钟", "10~20分钟", "20~30分钟", ">30分钟"), new ViewUtil.ItemUpdater<String>() {
            @Override
            public void updateUi(View itemView, Integer pos, final String part) {
                TextView itemTitle = itemView.findViewById(R.id.itemTitle);
                itemTitle.setText(part);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startSquareFree(asHost(), null, part, null);
                    }
                });
            }
        });
    }

    /**
     * Builds the carousel in this order: the free recommendation, then the recommended templates,
     * then the shuffled samples, using idsShow to skip any template id already added. For example,
     * a free recommend, recommended ids [5, 8] and samples shuffled to [8, 2, 5, 9] give free, 5,
     * 8, 2, 9.
     */
    private void refreshTpList() {
        List<com.valnovio.talrizo.module.home.BannerPagerAdapter.BannerItem> items = new ArrayList<>();
        if (freeRecommend!=null) {
            items.add(new com.valnovio.talrizo.module.home.BannerPagerAdapter.BannerItem(freeRecommend));
        }

        Set<Integer> idsShow = new HashSet<>();
        for(TrainingPlanTemplate tp : getTpRecommend()) {
            if (!idsShow.contains(tp.getId())) {
                idsShow.add(tp.getId());
                items.add(new com.valnovio.talrizo.module.home.BannerPagerAdapter.BannerItem(tp));
            }
        }
        if (templateSamples!=null) {
            // Shuffles templateSamples in place, so the sample order after the recommended
            // templates changes on every refresh.
            Collections.shuffle(templateSamples);
            for(TrainingPlanTemplate tp : templateSamples) {
                if (!idsShow.contains(tp.getId())) {
                    idsShow.add(tp.getId());
                    items.add(new com.valnovio.talrizo.module.home.BannerPagerAdapter.BannerItem(tp));
                }
            }
        }

        tpAdapter.setDataAndUpdateUi(items);
        tpAdapter.notifyDataSetChanged();
        // The loop pager is reloaded after the adapter is notified so that it picks up the new
        // count. Only then is the index text built: with current item 0 and five items it reads
        // 1/5.
        syllabusViewPager.reloadAdapter();
        syllabusPageIndex.setText((syllabusViewPager.getCurrentItemFixed() + 1)+"/"+tpAdapter.getRealCount());
    }

    /**
     * Fills every type-2 subject that has no ids with up to five visible programs in random order,
     * skipping ignored ids. It then strips ignored ids from all subjects and drops any subject
     * left empty. For example, with ignore set {3} and the list shuffled to [3, 7, 9, 1, 4, 6, 8],
     * an empty type-2 subject gets 7, 9, 1, 4 and 6. Ids are added and removed through
     * getProgramIds of each subject.
     */
    private void fixPrograms(List<ProgramSubjectBean> programSubjectBeans) {
        try{
            Set<Integer> ignoreSubjects = trainingRecommend!=null ? trainingRecommend.getIgnoreProgramIds() : new HashSet<Integer>();
            List<ProgramBean> programList = ProgramManager.getInstance().getAllProgramsVisible();
            for(int i=programSubjectBeans.size()-1;i>=0;--i) {
                ProgramSubjectBean s = programSubjectBeans.get(i);
                if(s.getType()==2 && s.getProgramIds().size()==0) {
                    Collections.shuffle(programList);
                    for(int j=0;j<programList.size();j++) {
                        ProgramBean p = programList.get(j);
                        // The loop walks the whole list, but once a subject holds five ids the
                        // size check stops any further additions.
                        if (s.getProgramIds().size()<5 && !ignoreSubjects.contains(p.getId())) {
                            s.getProgramIds().add(p.getId());
                        }
                    }
                }
            }
            // Both index loops run backwards, so removing an element never shifts an entry that
            // has not yet been visited.
            for(int i=programSubjectBeans.size()-1;i>=0;--i) {
                ProgramSubjectBean s = programSubjectBeans.get(i);
                for(int j=s.getProgramIds().size()-1;j>=0;--j) {
                    if (ignoreSubjects.contains(s.getProgramIds().get(j))) {
                        s.getProgramIds().remove(j);
                    }
                }
                if (s.getProgramIds().size()==0) {
                    programSubjectBeans.remove(i);
                }
            }
        }
        catch (Exception e) {
            ViewUtil.printError("fixProgram", e);
        }
    }

    /**
     * Maps the recommended plan ids to templates that SyllabusManager knows, keeping their order
     * and dropping unknown ids. It returns an empty list when there is no matched recommend.
     */
    private List<TrainingPlanTemplate> getTpRecommend() {
        List<TrainingPlanTemplate> tpList = new ArrayList<>();
        if (trainingRecommend!=null) {
            for(Integer tpId : trainingRecommend.getTrainingPlanIds()) {
                TrainingPlanTemplate tp = SyllabusManager.getInstance().getTemplate(tpId);
                if (tp!=null) {
                    tpList.add(tp);
                }
            }
        }
        return tpList;
    }

    /**
     * uploadPrepare runs on the callback's thread, but the fields are written on the main thread.
     * An empty ad list still replaces the stored fields but does not redraw the banner on its own.
     */
    private void loadHomeBanner() {
        AdvertisementManager.getInstance().queryHomeTrainBanner(getContext(), new ActionTask.ResultCallback<AdvertisementsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, final ActionResponse resp, final AdvertisementsResponseBean respObj) {
                if (ResponseBean.isSuccess(respObj)) {

                    AdvertisementManager.getInstance().uploadPrepare(respObj.getAdvers());

                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            advertisements = respObj.getAdvers();
                            advStartIndex = respObj.getStartIndex();
                            advInterval = respObj.getInterval();
                            if (advertisements.size()>0) {
                                updateBanner();
                            }
                        }
                    });
                }
            }
        });
    }

    private void loadTrainAds() {
        // The query is skipped only when the fragment is started and already holds a non-empty
        // trainAds list.
        if (!isStarted() || trainAds==null || trainAds.size()==0) {
            InfoManager.getInstance().queryInfoTrainAds(getContext(), new ActionTask.ResultCallback<RecommendsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse resp, final RecommendsResponseBean respObj) {
                    if (ResponseBean.isSuccess(respObj)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trainAds = respObj.getRecommends();
                                updateBanner();

                                // The ad banner query is made only from here, after the recommends
                                // have been stored and drawn, so the ads are spliced into an
                                // up-to-date recommend list.
                                loadHomeBanner();
                            }
                        });
                    }
                }
            });
        }
    }

    private void loadProgramCategories() {

        // The query is skipped only when the fragment is started and already holds categories. On
        // success the coach list is read back from the manager's cached categories, not from
        // respObj.
        if (!isStarted() || programCategories==null || programCategories.size()==0) {
            ProgramManager.getInstance().queryProgramCategory(getContext(), new ActionTask.ResultCallback<ProgramsCategoryResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse resp, ProgramsCategoryResponseBean respObj) {
                    if (ResponseBean.isSuccess(respObj)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgramsCategoryResponseBean respCat = ProgramManager.getInstance().getProgramsCategory();
                                programCategories = respCat!=null ? respCat.getCatsCoach() : null;
                                updateCoachItems();
                            }
                        });
                    }
                }
            });
        }
    }

    private void loadRecommendPrograms() {
        // Collects, across all subjects, the program ids missing from the program cache and,
        // separately, the ids missing from the stat cache. It dereferences trainingRecommend, so
        // it is run only where that field is non-null: after the null check in the callback, or in
        // the else branch, which requires it.
        final Runnable loadPrograms = new Runnable(){
            @Override
            public void run() {
                Set<Integer> programIds = new HashSet<>();
                Set<Integer> programStatIds = new HashSet<>();
                for(ProgramSubjectBean subject : trainingRecommend.getProgramSubjectObjs()) {
                    for(Integer pId : subject.getProgramIds()) {
                        if (ProgramManager.getInstance().getCachedProgram(pId)==null) {
                            programIds.add(pId);
                        }
                        if (ProgramManager.getInstance().getCachedProgramState(pId)==null) {
                            programStatIds.add(pId);
                        }
                    }
                }
                // The program and stat queries run independently. Each successful one redraws the
                // program lines, so when both fire the lines are drawn twice, each time with
                // whatever the cache then holds.
                if (programIds.size()>0) {
                    ProgramManager.getInstance().queryPrograms(getContext(), programIds, new ActionTask.ResultCallback<ProgramResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse resp, ProgramResponseBean respObj) {
                            if (ResponseBean.isSuccess(respObj)) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgramLines();
                                    }
                                });
                            }
                        }
                    });
                }
                if(programStatIds.size()>0) {
                    ProgramManager.getInstance().queryProgramStates(getContext(), programStatIds, new ActionTask.ResultCallback<ProgramStatsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse resp, ProgramStatsResponseBean respObj) {
                            if (ResponseBean.isSuccess(respObj)) {
                                MainThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgramLines();
                                    }
                                });
                            }
                        }
                    });
                }

            }
        };

        // The recommends are refetched unless the fragment is started and already has a matched
        // recommend. After the fetch the lines are redrawn even when nothing matched, and the
        // program loads run only if something did.
        if (!isStarted() || trainingRecommend==null) {
            TrainManager.getInstance().queryRecommends(getContext(), new ActionTask.ResultCallback<TrainingRecommendsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse resp, TrainingRecommendsResponseBean respObj) {
                    if (ResponseBean.isSuccess(respObj)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trainingRecommend = TrainManager.getInstance().getMatchedRecommend();
                                updateProgramLines();
                                if (trainingRecommend!=null) {
                                    loadPrograms.run();
                                }
                            }
                        });
                    }
                }
            });
        }
        else {
            loadPrograms.run();
        }
    }

    private void loadFreeTpAndTemplates() {
        // The free-plan and template queries run independently. Each rebuilds the carousel when it
        // finishes, using whichever of the two fields are filled by then.
        if (freeRecommend == null || !isStarted()) {
            InfoManager.getInstance().queryFreeTp(getContext(), new ActionTask.ResultCallback<RecommendsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse resp, final RecommendsResponseBean respObj) {
                    if (ResponseBean.isSuccess(respObj)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the first returned recommend is kept, and an empty or null
                                // list clears it.
                                freeRecommend = respObj.getRecommends()!=null && respObj.getRecommends().size()>0 ? respObj.getRecommends().get(0) : null;
                                refreshTpList();
                            }
                        });
                    }
                }
            });
        }

        // The templates are refetched when none are held or when the fragment is not started.
        if (templateSamples==null || templateSamples.size()==0 || !isStarted()) {
            SyllabusManager.getInstance().queryAllTemplate(getContext(), true, new ActionTask.ResultCallback<TrainingPlanTemplatesResponseBean>() {
                @Override
                public void actionFinished(ActionRequest action, ActionResponse resp, final TrainingPlanTemplatesResponseBean respObj) {
                    if (ResponseBean.isSuccess(respObj)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                templateSamples = SyllabusManager.getInstance().getTemplateSamplesCopy();
                                refreshTpList();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Each badge is shown only while its manager reports something new. The camp badge compares
     * the configured camp url with the string stored under KEYSC_S_CAMP_VERSION.
     */
    private void updateBadges() {
        badgeMovs.setVisibility(MovementManager.getInstance().getCounter() >0 ? View.VISIBLE : View.GONE);
        badgeProgram.setVisibility( ProgramManager.getInstance().hasNewestUnread() ? View.VISIBLE : View.GONE);
        badgePlan.setVisibility(SyllabusManager.getInstance().hasNewTemplates() ? View.VISIBLE : View.GONE);
        View badgeCamp = findViewById(R.id.badgeCamp);
        String confUrl = SystemConfigManager.getInstance().getCampUrl();
        String preCampUrl = PersistentCache.getInstance().getString("KEYSC_S_CAMP_VERSION");
        // The badge shows for a non-blank url that differs from the stored value. For example, url
        // x with nothing stored shows the badge, and url x with x stored hides it.
        boolean shouldShow = confUrl!=null && confUrl.trim().length()>0 && (preCampUrl==null || confUrl.compareTo(preCampUrl)!=0);
        badgeCamp.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Pushes the current recommends and ad placement into the adapter, rebuilds it, resizes the
     * indicator to the real count and syncs it to the current page. The whole banner container is
     * hidden when the adapter count is zero.
     */
    private void updateBanner() {
        bannerAdapter.setRecommends(trainAds);
        bannerAdapter.setAdvs(advertisements, advStartIndex, advInterval);
        bannerAdapter.notifyDataSetChanged();
        advPageIndicator.setPageSize(bannerAdapter.getRealCount());
        advPageIndicator.setCurrentItem(advViewPager.getCurrentItemFixed());
        advContainer.setVisibility(bannerAdapter.getCount()>0 ? View.VISIBLE : View.GONE);
    }

    private void updateCoachItems() {
        ViewGroup coachContent = (ViewGroup) findViewById(R.id.coachContent);
        // Draws one item per coach category. For three categories, item 0 shows borderLeft and
        // hides gapLeft, items 1 and 2 show gapLeft, and only item 2 shows borderRight. A tap
        // opens that category's program ids under its name.
        ViewUtil.buildSubItem(coachContent, R.layout.home_train_item_coach_item, programCategories, new ViewUtil.ItemUpdater<ProgramCategoryBean>() {
            @Override
            public void updateUi(View itemView, Integer pos, final ProgramCategoryBean pc) {
                LazyLoadingImageView itemImage = itemView.findViewById(R.id.itemImage);
                TextView itemTitle = itemView.findViewById(R.id.itemTitle);
                itemImage.setImageMedium(pc.getImage());
                itemTitle.setText(pc.getName());
                itemView.findViewById(R.id.borderLeft).setVisibility(pos==0 ? View.VISIBLE : View.GONE);
                itemView.findViewById(R.id.gapLeft).setVisibility(pos==0 ? View.GONE : View.VISIBLE);
                itemView.findViewById(R.id.borderRight).setVisibility(pos==programCategories.size()-1 ? View.VISIBLE : View.GONE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startPrograms(asHost(), pc.getProgramIds(), pc.getName(), false);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds one titled horizontal line per subject from the current trainingRecommend. With no
     * recommend, it builds from an empty list.
     */
    private void updateProgramLines() {
        View programRootContainer = findViewById(R.id.programRootContainer);
        List<ProgramSubjectBean> subjectsShow = new ArrayList<>();
        if (trainingRecommend!=null) {
            subjectsShow.addAll(trainingRecommend.getProgramSubjectObjs());
        }
        // fixPrograms removes subjects from subjectsShow, a new list, so removing whole subjects
        // leaves trainingRecommend's own list intact.
        fixPrograms(subjectsShow);
        ViewUtil.buildSubItem((ViewGroup)programRootContainer.findViewById(R.id.programContent), R.layout.home_train_item_program_line, subjectsShow, new ViewUtil.ItemUpdater<ProgramSubjectBean>() {
            @Override
            public void updateUi(View itemView, Integer pos, final ProgramSubjectBean t) {
                TextView lineTitle = itemView.findViewById(R.id.lineTitle);
                View viewAll = itemView.findViewById(R.id.lineViewAll);
                RecyclerView recyclerView = itemView.findViewById(R.id.lineRecyclerView);

                lineTitle.setText(t.getTitle());

                ProgramLineAdapter adapter = null;
                // An adapter already kept in the RecyclerView's tag is reused. Otherwise a new one
                // is created and set as a horizontal adapter.
                Object tag = recyclerView.getTag(R.id.tag_9);
                if (tag instanceof ProgramLineAdapter) {
                    adapter = (ProgramLineAdapter) tag;
                }
                if (adapter==null) {
                    adapter = new ProgramLineAdapter();
                    recyclerView.setHorizontalAdapter(adapter);
                }

                // The first line lists the visible newest program ids first, followed by the
                // subject's own ids, collected through a UniqueList. Every other line shows only
                // the subject's ids.
                if (pos==0) {
                    UniqueList<Integer> programIds = new UniqueList<>();
                    programIds.addAll(ProgramManager.getInstance().getVisibleNewestProgramIds());
                    programIds.addAll(t.getProgramIds());
                    adapter.setProgramIds(new ArrayList<Integer>(programIds));
                }
                else {
                    adapter.setProgramIds(t.getProgramIds());
                }
                adapter.refreshOnUiThread();

                // The view-all link is hidden, but it still gets a listener. The listener opens
                // the essence category's programs when that category exists, and otherwise the
                // subject's own ids.
                viewAll.setVisibility(View.GONE);
                viewAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProgramsCategoryResponseBean programCats = ProgramManager.getInstance().getProgramsCategory();
                        FlowUtil.startPrograms(asHost(), programCats==null || programCats.getCatEssence() == null ? t.getProgramIds() : programCats.getCatEssence().getProgramIds(), t.getTitle(), true);
                    }
                });
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Each tab icon from the system config replaces the layout's image only when it is
        // non-null.
        final String xlyIcon = SystemConfigManager.getInstance().getXlyIcon();
        if (xlyIcon!=null) { tabProgramIcon.setImageIdOrig(xlyIcon);}

        final String planIcon = SystemConfigManager.getInstance().getPlanIcon();
        if (planIcon!=null) { tabPlanIcon.setImageIdOrig(planIcon);}

        final String stFreeIcon = SystemConfigManager.getInstance().getCustomTrainIcon();
        if (stFreeIcon!=null) { tabFreeStFeedIcon.setImageIdOrig(stFreeIcon);}

        String campIcon = SystemConfigManager.getInstance().getCampIcon();
        if (campIcon!=null) { tabCampIcon.setImageIdOrig(campIcon);}
        boolean showCamp = SystemConfigManager.getInstance().isShowCamp();
        tabCampView.setVisibility(showCamp ? View.VISIBLE : View.GONE);

        advViewPager.setAdapter(bannerAdapter);
        advViewPager.setLoopOnPageChangeListener(new LoopViewPager.OnLoopPageChangeListener() {
            @Override
            public void onPageScrolled(int position, int positionFake, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position, int positionFake) {
                // The indicator follows the real position, not the looped fake position.
                advPageIndicator.setCurrentItem(position);
            }
        });

        // query train ads
        trainAds = InfoManager.getInstance().getInfoTrainAds();
        loadTrainAds();

        // query syllabus
        templateSamples = SyllabusManager.getInstance().getTemplateSamplesCopy();
        freeRecommend = InfoManager.getInstance().getFreeTp();
        loadFreeTpAndTemplates();

        // query programs
        trainingRecommend = TrainManager.getInstance().getMatchedRecommend();
        loadRecommendPrograms();

        // query program categories
        ProgramsCategoryResponseBean programCats = ProgramManager.getInstance().getProgramsCategory();
        programCategories = programCats!=null ? programCats.getCatsCoach() : null;
        loadProgramCategories();

        // Keeping three offscreen pages and using a negative page margin lets neighbouring plan
        // cards stay built and overlap into view at each side.
        syllabusViewPager.setOffscreenPageLimit(3);
        syllabusViewPager.setPageMargin(ViewUtil.dipToPx(getContext(), -45));
        syllabusViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            private float minScale = 0.8f;

            @Override
            public void transformPage(View page, float position) {
                // Scale grows linearly from 0.8 at one page away or more to 1.0 when centred. For
                // example, an offset of 0.5 gives 0.8 + 0.5 × 0.2 = 0.9, and an offset of -2 is
                // clamped to 1, giving 0.8.
                position = Math.abs(position);
                if (position > 1) {
                    position = 1.0f;
                }
                float scale = minScale + (1 - position) * (1 - minScale);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        syllabusViewPager.setLoopOnPageChangeListener(new LoopViewPager.SimpleOnLoopPageChangeListener(){

            @Override
            public void onPageSelected(int position, int positionFake) {
                syllabusPageIndex.setText((position + 1)+"/"+tpAdapter.getRealCount());
            }
        });
        syllabusViewPager.setAdapter(tpAdapter);

        // Draws whatever is cached before any of the started queries return.
        reloadUiIfReady();

        // Registers for the three data notifications. onNotification also handles
        // NOTIFICATION_BADGE_UPDATE.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_TEMPLATES_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_PROGRAM_CAT_UPDATE");
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_PROGRAM_UPDATE");

        EventLogger.logEvent("show_train_main_3");

        ProgramManager.getInstance().clearNewestFlag();
    }

    @Override
    public void onNotification(String type, Object data) {
        if (type.equals("NOTIFICATION_TEMPLATES_UPDATE")) {
            reloadUiIfReady();
        }
        else if (type.equals("NOTIFICATION_PROGRAM_CAT_UPDATE")) {
            reloadUiIfReady();
        }
        else if (type.equals("NOTIFICATION_PROGRAM_UPDATE")) {
            reloadUiIfReady();
        }
        else if (type.equals("NOTIFICATION_BADGE_UPDATE")) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateBadges();
                }
            });
        }
    }

    @BindClick(R.id.tabFreeStFeedIcon)
    public void onTabFreeStFeedClicked(View v){
        // Scrolls the page all the way to the bottom.
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateBadges();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the new-template ids first, then broadcasts a badge update so that listeners can
        // re-read the badge state.
        SyllabusManager.getInstance().clearNewTemplateIds(getContext());
        NotificationCenter.getInstance().notify("NOTIFICATION_BADGE_UPDATE", null);
    }

    @BindClick(R.id.vipIntroFooter)
    public void onVipIntroFooterClicked(View v) {
        FlowUtil.startVipPay(asHost(), null, 0);
        EventLogger.logEvent("click_train_home_bottom_buy_vip_guide");
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        updateBanner();
        updateBadges();
        refreshTpList();
        updateProgramLines();
        updateCoachItems();
        bindFooterItems();
    }

    /**
     * Horizontal adapter whose rows are program ids. Each row is resolved against the
     * ProgramManager caches at bind time.
     */
    static class ProgramLineAdapter extends ItemAdapter<ProgramLineViewHolder> {
        List<Integer> programIds;

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getRowCount() {
            return programIds!=null ? programIds.size() : 0;
        }

        @Override
    	public void onBindViewHolder(ProgramLineViewHolder vHolder, int position) {
    		// A program not yet in the cache binds with an empty image and title. It fills in when
    		// updateProgramLines runs again after the program query succeeds.
    		final int programId = programIds.get(position);
            ProgramBean programAll = ProgramManager.getInstance().getCachedProgram(programId);

            // The left border is hidden on the first card only.
            vHolder.borderLeft.setVisibility(position==0 ? View.GONE : View.VISIBLE);

            vHolder.itemImage.setImageIdLarge(programAll!=null ? programAll.getPhoto() : null);
            vHolder.itemTitle.setText(programAll!=null ? programAll.getTitle(): null);
            ProgramStatBean stat = ProgramManager.getInstance().getCachedProgramState(programId);
            // The play-count line is shown only when a stat is cached, and it is hidden otherwise.
            vHolder.itemDesc.setText(stat!=null ? stat.getPlayCount() + "人训练过" : null);
            vHolder.itemDesc.setVisibility(stat!=null ? View.VISIBLE : View.GONE);
            vHolder.badgeNew.setVisibility(ProgramManager.getInstance().isNewest(programId) ? View.VISIBLE : View.GONE);
            vHolder.freeIndicator.setVisibility(ProgramBean.isFree(programAll) ? View.VISIBLE : View.GONE);
            // Only the image opens the program detail; the rest of the card is not clickable here.
            vHolder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startProgramDetail(AppUtil.getIContext(v.getContext()), programId, null, null);
                }
            });
    	}

        @Override
    	public ProgramLineViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
    		return new ProgramLineViewHolder(parent);
    	}

    	public void setProgramIds(List<Integer> pIds) {
    		this.programIds = pIds;
    	}
    }
}
