/*
 * Shows the VIP purchase guide: a banner recommendation, a block of programs, and a looping pager
 * of training-plan templates. init tags the pay context, then for each section either uses the
 * data cached in its manager or queries for it. Each callback refreshes only its own section on
 * the UI thread, while reloadUi redraws all three. Programs list the essence category first,
 * followed by shuffled VIP programs deduplicated by id. Templates are shuffled and deduplicated
 * before they reach the pager adapter.
 */
package com.valnovio.talrizo.module.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.ProgramCategoryBean;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.bean.response.RecommendsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.bean.syllabus.response.TrainingPlanTemplatesResponseBean;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.viewpager.LoopViewPager;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@BindLayout(R.layout.home_train_vip_buy_guide)
public class HomeTrainVipBuyGuideFragment extends BaseFragmentPh {
    @BindView(R.id.bannerContainer)
    View bannerContainer;
    @BindView(R.id.bannerImage)
    LazyLoadingImageView bannerImage;

    @BindView(R.id.programContainer)
    ViewGroup programContainer;

    @BindView(R.id.syllabusViewPager)
    LoopViewPager syllabusViewPager;
    /**
     * init gives this adapter the pay context before the pager receives it. Program and template
     * taps then carry the same source.
     */
    @BindObj
    BannerPagerAdapter tpAdapter;
    @BindView(R.id.syllabusPageIndex)
    TextView syllabusPageIndex;

    List<ProgramBean> programs = new ArrayList<ProgramBean>();

    /**
     * Null hides the banner container. It is set from InfoManager's cached VIP guide, in init and
     * again after a successful query.
     */
    RecommendBean bannerRecommend;
    List<TrainingPlanTemplate> templates;

    private void updateBanner() {
        if (bannerRecommend != null) {
            bannerContainer.setVisibility(View.VISIBLE);
            bannerImage.setImageOrig(bannerRecommend.getPhoto());
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the host activity to be a BaseActivity. With any other
                    // host the click throws ClassCastException.
                    ProtocolUrlHandler.parseUrl((BaseActivity)HomeTrainVipBuyGuideFragment.this.getActivity(), bannerRecommend.getUrl());
                }
            });
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void updatePrograms() {
        ViewUtil.buildSubItem(programContainer, R.layout.home_train_vip_buy_guide_program_item, programs, 9, new ViewUtil.ItemUpdater<ProgramBean>() {
                    @Override
            public void updateUi(View v, Integer index, final ProgramBean p) {
                LazyLoadingImageView image = (LazyLoadingImageView) v.findViewById(R.id.itemImage);
                TextView title = (TextView) v.findViewById(R.id.itemTitle);
                TextView playCount = (TextView) v.findViewById(R.id.itemPlayCount);

                image.setImageMedium(p.getPhoto());
                title.setText(p.getTitle());
                // A null play count clears the text. Otherwise a fixed suffix is appended to the
                // number.
                playCount.setText(p.getPlayCount() != null ? (p.getPlayCount() + "人训练过") : null);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlowUtil.startProgramDetail(HomeTrainVipBuyGuideFragment.this.asHost(), p.getId(), null, HomeTrainVipBuyGuideFragment.this.getPayContext());
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the pager items from templates. Null templates give an empty pager.
     */
    private void updateSyllabus() {
        List<BannerPagerAdapter.BannerItem> items = new ArrayList<BannerPagerAdapter.BannerItem>();
        Set<Integer> added = new HashSet<Integer>();

        if (templates != null) {
            // Shuffles the templates list itself, so each redraw shows a new order.
            Collections.shuffle(templates);
            for (TrainingPlanTemplate t : templates) {
                // Keeps the first template for each id. For example, ids 4, 7, 4 give two pages.
                if (!added.contains(t.getId())) {
                    added.add(t.getId());
                    items.add(new BannerPagerAdapter.BannerItem(t));
                }
            }
        }

        tpAdapter.setDataAndUpdateUi(items);
        tpAdapter.notifyDataSetChanged();
        syllabusViewPager.reloadAdapter();
        // The label shows the current page plus one over the real count. For example, the first of
        // 5 templates reads 1/5.
        syllabusPageIndex.setText((syllabusViewPager.getCurrentItemFixed() + 1) + "/" + tpAdapter.getRealCount());
    }

    @Override
    protected void init(Bundle extra) {
        // The source is set before anything can start a payment flow from this screen.
        getPayContext().setFromType(5);
        tpAdapter.payContext = getPayContext();

        bannerRecommend = InfoManager.getInstance().getVipGuide();
        if (bannerRecommend == null || !isStarted()) {
            InfoManager.getInstance().queryVipGuide(getContext(), new ActionTask.ResultCallback<RecommendsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, RecommendsResponseBean data) {
                    if (ResponseBean.isSuccess(data)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bannerRecommend = InfoManager.getInstance().getVipGuide();
                                updateBanner();
                            }
                        });
                    }
                }
            });
        }


        // Programs are built only once per fragment instance.
        if (programs.size() == 0) {
            // Shared by the callback and the direct path. It reads only from ProgramManager's
            // caches, so it needs the essence category to be loaded first.
            final Runnable loadProgramsTask = new Runnable() {
                @Override
                public void run() {
                    programs.clear();
                    Set<Integer> added = new HashSet<Integer>();
                    ProgramCategoryBean essence = ProgramManager.getInstance().getEssenceCategory();
                    // Essence ids come first, in their stored order. Ids without a cached program
                    // are skipped and not recorded in added.
                    if (essence != null && essence.getProgramIds().size() > 0) {
                        Iterator<Integer> it = essence.getProgramIds().iterator();
                        while (it.hasNext()) {
                            Integer id = it.next();
                            ProgramBean p = ProgramManager.getInstance().getCachedProgram(id);
                            if (p != null) {
                                programs.add(p);
                                added.add(id);
                            }
                        }
                    }

                    List<ProgramBean> vipPrograms = ProgramManager.getInstance().getAllVipPrograms();
                    // Shuffles the list returned by the manager in place before appending.
                    Collections.shuffle(vipPrograms);
                    for (ProgramBean p : vipPrograms) {
                        // Skips programs already taken from the essence category. For example,
                        // essence 3, 5 and VIP 5, 8 give 3, 5, 8.
                        if (!added.contains(p.getId())) {
                            programs.add(p);
                            added.add(p.getId());
                        }
                    }
                    updatePrograms();
                }
            };

            ProgramCategoryBean programCategoryBean = ProgramManager.getInstance().getEssenceCategory();
            if (programCategoryBean == null || programCategoryBean.getProgramIds().size() == 0) {
                ProgramManager.getInstance().queryProgramCategory(getContext(), new ActionTask.ResultCallback<ProgramsCategoryResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, ProgramsCategoryResponseBean data) {
                        // Runs whether or not the query succeeded, so any cached data is still
                        // used.
                        MainThreadUtil.runOnUiThread(loadProgramsTask);
                    }
                });
            } else {
                loadProgramsTask.run();
            }
        }

        syllabusViewPager.setOffscreenPageLimit(3);
        // A negative margin pulls the neighbouring pages inward, so they overlap the current one.
        syllabusViewPager.setPageMargin(ViewUtil.dipToPx(getContext(), -45));
        syllabusViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            private float baseScale = 0.8f;

            @Override
            public void transformPage(View page, float position) {
                // Scales from 1 at the centred page down to baseScale at one page away or more.
                // For example, position 0.5 gives offset 0.5 and scale 0.9.
                float offset = 1 - Math.min(1, Math.abs(position));
                float scale = baseScale + offset * (1 - baseScale);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
        syllabusViewPager.setLoopOnPageChangeListener(new LoopViewPager.SimpleOnLoopPageChangeListener() {
            @Override
            public void onPageSelected(int position, int realPosition) {
                // Keeps the page label in sync whenever the looping pager changes page.
                HomeTrainVipBuyGuideFragment.this.syllabusPageIndex.setText((position + 1) + "/" + tpAdapter.getRealCount());
            }
        });
        syllabusViewPager.setAdapter(tpAdapter);

        templates = SyllabusManager.getInstance().getTemplatesVip();
        // Queries when no VIP templates are cached or when isStarted() is false. The callback
        // rereads the cache and redraws only the pager.
        if (templates==null || templates.size()==0 || !isStarted()) {
            SyllabusManager.getInstance().queryAllTemplate(getContext(), true, new ActionTask.ResultCallback<TrainingPlanTemplatesResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, TrainingPlanTemplatesResponseBean data) {
                    if (ResponseBean.isSuccess(data)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                templates = SyllabusManager.getInstance().getTemplatesVip();
                                updateSyllabus();
                            }
                        });
                    }
                }
            });
        }

        // Draws all three sections from whatever is already cached.
        reloadUiIfReady();
    }

    @BindClick(R.id.vipBuy)
    public void onVipBuyClicked(View v) {
        FlowUtil.startVipPay(asHost(), getPayContext(), 0);
    }

    @BindClick(R.id.viewAllPrograms)
    public void onViewAllProgramsClicked(View v) {
        List<ProgramBean> vipPrograms = ProgramManager.getInstance().getAllVipPrograms();
        // Sorts by id in descending order. For example, ids 2, 9, 5 become 9, 5, 2.
        Collections.sort(vipPrograms, new Comparator<ProgramBean>() {
            @Override
            public int compare(ProgramBean lhs, ProgramBean rhs) {
                return lhs.getId() < rhs.getId() ? 1 : (lhs.getId() == rhs.getId() ? 0 : -1);
            }
        });
        FlowUtil.startPrograms(asHost(), vipPrograms, "会员专享");
    }

    @BindClick(R.id.vipRight)
    public void onVipRightClicked(View v) {
        FlowUtil.startWebView(getContext(), SystemConfigManager.getInstance().getVipIntroUrl(), "会员特权", false, false, null);
    }

    /**
     * Redraws every section. Each update method tolerates empty data by hiding the section or
     * showing no items.
     */
    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        updateBanner();
        updatePrograms();
        updateSyllabus();
    }
}
