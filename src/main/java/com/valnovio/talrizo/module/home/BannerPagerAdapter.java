/*
 * Shows a looping banner pager whose pages are either a recommendation or a training syllabus,
 * each with its own image, badges and click target. The pager asks getRealCount for the page count
 * and instantiateItem to inflate, fill and attach each page, and destroyItem detaches it again.
 * Callers hand over new lists through setDataAndUpdateUi, which replaces the list and redraws only
 * when the set of ids has changed.
 */
package com.valnovio.talrizo.module.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.viewpager.LoopViewPager;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannerPagerAdapter extends LoopViewPager.LoopAdapter {
    /**
     * Passed on to the syllabus preview flow when a syllabus page is tapped.
     */
    PayContext payContext;
    /**
     * Replaced only by setDataAndUpdateUi; while null the pager reports zero pages.
     */
    List<BannerItem> items;

    @Override
    public int getRealCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, int realPosition, View object) {
        container.removeView(object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position, int realPosition) {
        // Each page is inflated fresh and added to the container at the end of this method, and
        // destroyItem removes it again.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.home_train_item_syllabus_subitem2, container, false);
        LazyLoadingImageView itemImage = (LazyLoadingImageView)view.findViewById(R.id.itemImage);
        View itemNew = view.findViewById(R.id.itemNew);
        View itemFree = view.findViewById(R.id.itemFree);
        final View masterView = view.findViewById(R.id.itemMastView);
        // The overlay view is hidden once the image load finishes, whether it succeeded or failed,
        // so a failed load never leaves the overlay on screen.
        itemImage.setImageGotListener(new LazyLoadingImageView.OnGotFinishListener() {
            @Override
            public void onGotFinish(LazyLoadingImageView lazyLoadingImageView, boolean succ) {
                masterView.setVisibility(View.GONE);
            }
        });
        final BannerItem item = items.get(position);
        // A recommendation takes precedence over a syllabus; its page always shows the free badge,
        // never the new badge, and its tap goes to the recommendation's URL.
        if (item.recommend != null) {
            itemFree.setVisibility(View.VISIBLE);
            itemNew.setVisibility(View.GONE);
            itemImage.setImageLarge(item.recommend.getPhoto());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProtocolUrlHandler.parseUrl((BaseActivity) AppManager.getInstance().getTopActivity(), item.recommend.getUrl());
                }
            });
        } else {
            // Syllabus pages take both badges from the syllabus itself, and a tap opens its
            // preview with this adapter's payContext.
            itemFree.setVisibility(TrainingPlanTemplate.isFree(item.syllabus) ? View.VISIBLE : View.GONE);
            itemNew.setVisibility(SyllabusManager.getInstance().isNewSyllabus(item.syllabus.getId()) ? View.VISIBLE : View.GONE);
            itemImage.setImageLarge(item.syllabus.getImgUrl());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startSyllabusPreview(AppUtil.getIContext(v.getContext()), item.syllabus.getId(), payContext);
                }
            });
        }

        container.addView(view);
        return view;
    }

    // Only refreshes when the sorted ids of the new items differ from the current ones.
    public void setDataAndUpdateUi(List<BannerItem> items) {
        // Stays true when either list is null or the sizes differ, so those cases always replace
        // the list and notify.
        boolean modified = true;
        if (items != null && this.items != null && items.size() == this.items.size()) {
            List<Integer> ids1 = new ArrayList<Integer>();
            // Items with neither a recommendation nor a syllabus add no id, so the two id lists
            // can end up shorter than the item lists.
            for (BannerItem bi : items) {
                if (bi.recommend != null) {
                    ids1.add(bi.recommend.getId());
                } else if (bi.syllabus != null) {
                    ids1.add(bi.syllabus.getId());
                }
            }
            // Sorting makes the check ignore order: current ids [3, 7] and new ids [7, 3] both
            // sort to [3, 7], so nothing is refreshed and the current list, in its old order,
            // stays in place.
            Collections.sort(ids1);
            List<Integer> ids2 = new ArrayList<Integer>();
            for (BannerItem bi : this.items) {
                if (bi.recommend != null) {
                    ids2.add(bi.recommend.getId());
                } else if (bi.syllabus != null) {
                    ids2.add(bi.syllabus.getId());
                }
            }
            Collections.sort(ids2);

            modified = false;
            // Ids are compared only up to the shorter list, and the first mismatch ends the loop
            // with modified set to true.
            for (int i = 0; i < ids1.size(); i++) {
                if (i >= ids2.size()) {
                    break;
                }
                if (!ids1.get(i).equals(ids2.get(i))) {
                    modified = true;
                    break;
                }
            }
        }
        if (modified) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Each constructor sets exactly one of the two fields and leaves the other null; the adapter
     * checks recommend first to pick the page kind.
     */
    public static class BannerItem {
        TrainingPlanTemplate syllabus;
        RecommendBean recommend;

        public BannerItem(TrainingPlanTemplate syllabus) {
            this.syllabus = syllabus;
        }

        public BannerItem(RecommendBean recommend) {
            this.recommend = recommend;
        }
    }
}
