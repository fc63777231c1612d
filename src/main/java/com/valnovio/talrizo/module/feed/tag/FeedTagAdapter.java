/*
 * Shows feed tags in a recycler view. setTags replaces the backing list, getRowCount and getItem
 * read from it, and onBindViewHolder fills each row's image, title, description and participant
 * count from the tag at that position. setTags does not redraw, so callers call
 * notifyDataSetChanged after it.
 */
package com.valnovio.talrizo.module.feed.tag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.bean.FeedTagBean;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.util.ContentTextUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedTagAdapter extends ItemAdapter<FeedTagAdapter.FeedTagViewHolder> {
    /**
     * The adapter owns this list. setTags copies into it rather than keeping the caller's list, so
     * later changes to that list do not reach the rows.
     */
    List<FeedTagBean> tags = new ArrayList<FeedTagBean>();

    @Override
    public int getRowCount() {
        return tags.size();
    }

    @Override
    public FeedTagBean getItem(int position) {
        return tags.get(position);
    }



    /**
     * Null input clears the list and leaves it empty.
     */
    public void setTags(List<FeedTagBean> tags) {
        this.tags.clear();
        if(tags!=null) this.tags.addAll(tags);
    }

    static class FeedTagViewHolder extends BaseViewHolder {

        /**
         * Java runs these initializers after super(parent, layoutId) returns, so the lookups
         * happen only once the base constructor has finished.
         */
        LazyLoadingImageView imageView = (LazyLoadingImageView) this.findViewById(R.id.imageView);
        TextView titleView = (TextView) this.findViewById(R.id.title);
        TextView descView = (TextView) this.findViewById(R.id.desc);
        TextView favCountView = (TextView) this.findViewById(R.id.favCount);
        TextView partakeCountView = (TextView) this.findViewById(R.id.partakeCount);

        public FeedTagViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    @Override
    public void onBindViewHolder(FeedTagViewHolder holder, int position) {
        FeedTagBean feedTagBean = getItem(position);
        holder.imageView.setImageIdMedium(feedTagBean.getImage());
        // The image is hidden when its id is null or blank; for example "  " trims to length 0 and
        // gives GONE.
        holder.imageView.setVisibility(feedTagBean.getImage()!=null && feedTagBean.getImage().trim().length()>0 ? View.VISIBLE : View.GONE);
        holder.titleView.setText(feedTagBean.getTag());
        holder.descView.setText(ContentTextUtil.getFeedTagDescText(feedTagBean));
        // This adapter always hides the favourite count.
        holder.favCountView.setVisibility(View.GONE);
        // A null or zero total hides the count. A total of 12 shows 12 followed by a fixed label.
        if (feedTagBean.getTotalCount() != null && feedTagBean.getTotalCount() > 0) {
            holder.partakeCountView.setVisibility(View.VISIBLE);
            holder.partakeCountView.setText((feedTagBean.getTotalCount()) + "参与");
        } else {
            holder.partakeCountView.setVisibility(View.GONE);
        }
    }

    @Override
    public FeedTagViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new FeedTagViewHolder(parent, R.layout.feed_tag_detail_item);
    }
}
