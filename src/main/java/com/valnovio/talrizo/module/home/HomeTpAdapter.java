/*
 * Feeds pages to a looping view pager, each page showing either a recommendation or a training
 * plan template as a large image with free and new badges. setItems stores the list, which
 * getCount and instantiateItem read. instantiateItem builds a fresh page on each call and attaches
 * it to the container, and destroyItem detaches it. Clicking a recommendation opens its URL in the
 * current activity, while clicking a template starts the payment flow for its id with payContext.
 */
package com.valnovio.talrizo.module.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.viewpager.LoopViewPager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FeedNavigator;
import com.valnovio.talrizo.util.ActivityHelper;
import com.valnovio.talrizo.util.Navigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeTpAdapter extends LoopViewPager.ViewAdapter {
    /**
     * Read at click time by every template page, so a later assignment also affects pages that are
     * already built.
     */
    PayContext payContext;
    List<HomeItem> items;

    @Override
    public int getCount() {
        // A null list, as before the first setItems call, yields zero pages.
        return items != null ? items.size() : 0;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position, int realPosition) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.home_train_item_syllabus_subitem2, container, false);
        LazyLoadingImageView imageView = (LazyLoadingImageView) v.findViewById(R.id.itemImage);
        View itemNew = v.findViewById(R.id.itemNew);
        View itemFree = v.findViewById(R.id.itemFree);
        final View itemMast = v.findViewById(R.id.itemMastView);
        // The mask is hidden once the image load reports back, whether it succeeded or not, so a
        // failed load also removes it.
        imageView.setImageGotListener(new LazyLoadingImageView.ImageGotListener() {
            @Override
            public void onImageGot(LazyLoadingImageView image, boolean success) {
                itemMast.setVisibility(View.GONE);
            }
        });

        // A recommendation takes priority over a template; an item without a recommendation must
        // have a template, since its template is read below without a null check.
        final HomeItem item = items.get(position);
        if (item.recommend != null) {
            itemFree.setVisibility(View.VISIBLE);
            itemNew.setVisibility(View.GONE);
            imageView.setImageLarge(item.recommend.getPhoto());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is looked up from the app when the click happens, not taken
                    // from the page's own context.
                    BaseActivity activity = (BaseActivity) App.currentApp().getCurrentActivity();
                    Navigator.openUrl(activity, item.recommend.getUrl());
                }
            });
        }
        else {
            // The free badge follows the template's own free flag, and the new badge follows the
            // syllabus manager's lookup by template id.
            itemFree.setVisibility(TrainingPlanTemplate.isFree(item.template) ? View.VISIBLE : View.GONE);
            itemNew.setVisibility(SyllabusManager.getInstance().isNew(item.template.getId())  ? View.VISIBLE : View.GONE);
            imageView.setImageLarge(item.template.getImgUrl());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedNavigator.PaymentLauncher(ActivityHelper.getActivity(v.getContext()), item.template.getId(), payContext);
                }
            });
        }

        // The page is attached here before being returned, and destroyItem detaches the same view
        // again.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, int realPosition, View v) {
        container.removeView(v);
    }

    public void setItems(List<HomeItem> items) {
        // Only replace the items when the sorted ids differ from the current ones
        boolean needNotify = false;
        // Only two non-null lists of equal size are compared; a size change or a null on either
        // side always replaces the list and notifies.
        if (items != null && this.items != null && items.size() == this.items.size()) {
            // Each item contributes its recommendation id, else its template id; an item with
            // neither adds nothing.
            List<Integer>ids = new ArrayList<Integer>();
            for(HomeItem item : items) {
                if (item.recommend != null) {
                    ids.add(item.recommend.getId());
                }
                else if (item.template != null) {
                    ids.add(item.template.getId());
                }
            }
            // Sorting makes the check ignore order: old ids [3, 1] and new ids [1, 3] both become
            // [1, 3], so the old list and its order are kept and no notify happens.
            Collections.sort(ids);
            List<Integer>oldIds = new ArrayList<Integer>();
            for(HomeItem item : this.items) {
                if (item.recommend != null) {
                    oldIds.add(item.recommend.getId());
                }
                else if (item.template != null) {
                    oldIds.add(item.template.getId());
                }
            }
            Collections.sort(oldIds);
            for(int i=0; i<ids.size() && i<oldIds.size(); i++) {
                if (!ids.get(i).equals(oldIds.get(i))) {
                    needNotify = true;
                    break;
                }
            }
        }
        else {
            needNotify = true;
        }
        // When the ids match, the current list object stays in place and the passed list is not
        // stored.
        if (needNotify) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Each constructor sets one of the two fields and leaves the other null.
     */
    public static class HomeItem {
        RecommendBean recommend;
        TrainingPlanTemplate template;

        public HomeItem(RecommendBean recommend) {
            this.recommend = recommend;
        }

        public HomeItem(TrainingPlanTemplate template) {
            this.template = template;
        }
    }
}
