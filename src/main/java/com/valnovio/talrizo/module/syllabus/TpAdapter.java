/*
 * Feeds a recycler list of training-plan cards: an optional recommendation first, then one card
 * per template. setData rebuilds the item list. The RecyclerView callbacks delegate to
 * createHolder and bindHolder, which share one card layout. Binding sets the border and gap
 * visibility from the position and picks the click action from the kind of item.
 */
package com.valnovio.talrizo.module.syllabus;

import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FeedNavigator;
import com.valnovio.talrizo.util.ActivityHelper;
import com.valnovio.talrizo.util.Navigator;

import java.util.ArrayList;
import java.util.List;

public class TpAdapter extends ViewHolderAdapter{
    /**
     * Rebuilt by setData; each entry wraps exactly one of a recommendation or a template.
     */
    List<PlanItem> items = new ArrayList<PlanItem>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }


    /**
     * Each constructor fills one field and leaves the other null, and bindHolder uses this to tell
     * the two kinds apart.
     */
    class PlanItem {
        RecommendBean recommend;
        TrainingPlanTemplate template;
        public PlanItem(RecommendBean r) {
            this.recommend = r;
        }
        public PlanItem(TrainingPlanTemplate r) {
            this.template = r;
        }
    }

    static class XHolder extends ViewHolder {
        @BindView(R.id.borderLeft)
        View borderLeft;
        @BindView(R.id.borderRight)
        View borderRight;
        @BindView(R.id.gapLeft)
        View gapLeft;

        @BindView(R.id.itemImage)
        LazyLoadingImageView itemImage;

        @BindView(R.id.itemNew)
        View itemNew;

        public XHolder(ViewGroup parent) {
            super(parent, R.layout.tp_item);
        }

    }

    public TpAdapter() {
    }


    /**
     * Clears first, so repeated calls replace the items rather than append to them; a null
     * argument adds nothing. Example: one recommendation and two templates give three items, with
     * the recommendation at 0.
     */
    public void setData(RecommendBean tempRecommend, List<TrainingPlanTemplate> newPlans) {
        this.items.clear();
        if (tempRecommend!=null) {
            this.items.add(new PlanItem(tempRecommend));
        }
        if (newPlans!=null) {
            for(TrainingPlanTemplate t : newPlans) {
                this.items.add(new PlanItem(t));
            }
        }
    }

    /**
     * viewType is ignored, so every row uses the same holder and layout.
     */
    public XHolder createHolder(ViewGroup parent, int viewType) {
        return new XHolder(parent);
    }

    public void bindHolder(XHolder holder, final int position) {
        // Only the first card shows a left border and only the last a right border, and every card
        // but the first gets a gap on its left. A single card shows both borders and no gap.
        holder.borderLeft.setVisibility(position==0?View.VISIBLE:View.GONE);
        holder.borderRight.setVisibility(position==getCount()-1?View.VISIBLE:View.GONE);
        holder.gapLeft.setVisibility(position==0?View.GONE:View.VISIBLE);

        final PlanItem item = this.items.get(position);
        // A recommendation never shows the new marker; a click opens its URL from the current
        // activity and then logs the click.
        if (item.recommend!=null) {
            holder.itemImage.setImageIdLarge(item.recommend.getPhoto());
            holder.itemNew.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity a = (BaseActivity) App.currentApp().getCurrentActivity();
                    Navigator.openUrl(a, item.recommend.getUrl());
                    EventLogger.logRecommendClicked(item.recommend);
                }
            });
        } else {
            // A template shows the new marker when SyllabusManager reports its id as new, and a
            // click starts the payment flow for that template id with no PayContext.
            holder.itemImage.setImageIdLarge(item.template.getImgUrl());
            holder.itemNew.setVisibility(SyllabusManager.getInstance().isNew(item.template.getId())?View.VISIBLE:View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedNavigator.PaymentLauncher(ActivityHelper.fromContext(view.getContext()), item.template.getId(), (PayContext) null);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates XHolder.
        bindHolder((XHolder)holder, position);
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
