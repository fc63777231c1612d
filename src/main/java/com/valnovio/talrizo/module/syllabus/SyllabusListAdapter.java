/*
 * Builds a flat list of tiles from an optional recommendation followed by training plan templates,
 * and binds each one to a tile with an image, a "new" marker and edge borders. setTps fills the
 * list, and getRowCount and onBindViewHolder read from it by position. Tapping a recommendation
 * tile opens its URL through ProtocolUrlHandler from the top activity and logs the click. Tapping
 * a template tile opens that template's preview.
 */
package com.valnovio.talrizo.module.syllabus;

import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.syllabus.TrainingPlanTemplate;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.List;

public class SyllabusListAdapter extends ItemAdapter<SyllabusListAdapter.TemplateViewHolder> {
    static class TemplateViewHolder extends BaseViewHolder {
        @BindView(R.id.itemImage)
        LazyLoadingImageView image;
        @BindView(R.id.itemNew)
        View indicatorNew;
        @BindView(R.id.borderLeft)
        View borderLeft;
        @BindView(R.id.borderRight)
        View borderRight;
        @BindView(R.id.gapLeft)
        View gapLeft;

        public TemplateViewHolder(ViewGroup columnView) {
            super(columnView, R.layout.tp_item);
        }
    }

    /**
     * Each item holds only one of the two beans and leaves the other null. onBindViewHolder checks
     * recommend first to tell the two kinds apart.
     */
    class ListItem {
        RecommendBean recommend;
        TrainingPlanTemplate template;

        public ListItem(RecommendBean recommend) {
            this.recommend = recommend;
        }

        public ListItem(TrainingPlanTemplate template) {
            this.template = template;
        }
    }

    /**
     * When a recommendation is present it sits at index 0, ahead of all templates.
     */
    List<ListItem> items = new ArrayList<>();

    @Override
    public int getRowCount() {
        return items.size();
    }

    /**
     * Replaces the whole list and skips a null argument. For example, a recommendation plus three
     * templates gives four rows, and two nulls give an empty list.
     */
    public void setTps(RecommendBean recommend, List<TrainingPlanTemplate> tps) {
        items.clear();
        if (recommend != null) {
            items.add(new ListItem(recommend));
        }
        if (tps != null) {
            for (TrainingPlanTemplate tp : tps) {
                items.add(new ListItem(tp));
            }
        }
    }

    @Override
    public void onBindViewHolder(TemplateViewHolder holder, final int position) {
        // With three rows, position 0 shows the left border and no gap, and position 2 shows the
        // right border and a gap. A single row shows both borders and no gap.
        holder.borderLeft.setVisibility(position==0?View.VISIBLE:View.GONE);
        holder.borderRight.setVisibility(position==getRowCount()-1?View.VISIBLE:View.GONE);
        holder.gapLeft.setVisibility(position==0?View.GONE:View.VISIBLE);

        final ListItem item = items.get(position);

        if (item.recommend != null) {
            holder.image.setImageIdLarge(item.recommend.getPhoto());
            holder.indicatorNew.setVisibility(View.GONE);
            // The click listener is set again on every bind, so a recycled tile always acts on its
            // current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProtocolUrlHandler.parseUrl((BaseActivity) AppManager.getInstance().getTopActivity(), item.recommend.getUrl());
                    EventLogger.logRecommendClicked(item.recommend);
                }
            });
        } else {
            holder.image.setImageIdLarge(item.template.getImgUrl());
            // The marker follows SyllabusManager's new-template state for this id, so it can
            // change between binds.
            holder.indicatorNew.setVisibility(SyllabusManager.getInstance().isNewSyllabus(item.template.getId()) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlowUtil.startSyllabusPreview(AppUtil.getIContext(v.getContext()), item.template.getId(), null);
                }
            });
        }
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateViewHolder(parent);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }
}
