/*
 * Displays a plain list of GroupTopicBean objects held directly in the adapter. Each row shows the
 * title, comment and praise counts, indicators and creation time, and the photo and status views
 * are always hidden. setTopics replaces the whole list and does not notify the RecyclerView, so
 * the caller must notify after it.
 */
package com.valnovio.talrizo.module.group;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.List;

public class TopicMyAdapter extends ViewHolderAdapter {

    private int page;

    /**
     * Package-private, and filled only by copying elements in setTopics. getCount and getTopic
     * read it directly.
     */
    List<GroupTopicBean> topics = new ArrayList();


    @Override
    public int getCount() {
        return topics.size();
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.group_detail_topic_item_my);
    }


    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }


    /**
     * Unlike the hot list, this needs no cache lookups, since every value comes from the
     * GroupTopicBean itself. The title is null when the topic has no article.
     */
    public void bindItem(ViewHolder viewHolder, int position) {
        GroupTopicBean topic = getTopic(position);

        String title = topic.getContentArticele() != null ? topic.getContentArticele().getTitle().trim() : null;
        viewHolder.title.setText(title);
        viewHolder.title.requestLayout();

        // Counts above 999 are shown as "999+". For example, 1500 shows "999+" and 42 shows "42".
        viewHolder.commentCount.setText(topic.getCommentCount() > 999 ? "999+" : (topic.getCommentCount() + ""));
        viewHolder.praiseCount.setText(topic.getPraiseCount() > 999 ? "999+" : (topic.getPraiseCount() + ""));
        viewHolder.praiseCount.setSelected(topic.isPraised());

        viewHolder.indicator.top.setVisibility(topic.getRecommend() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.indicator.hot.setVisibility(topic.getElite() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.indicator.vote.setVisibility(topic.getType() == 2 ? View.VISIBLE : View.GONE);
        // Here the image indicator is shown whenever the first content image is non-empty, because
        // this row never displays photos itself.
        viewHolder.indicator.image.setVisibility(TextUtils.isEmpty(GroupTopicBean.getFirstContentImage(topic)) ? View.GONE : View.VISIBLE);

        // The indicator root is hidden when all four indicators are GONE.
        viewHolder.indicator.root.setVisibility(viewHolder.indicator.top.getVisibility() == View.GONE && viewHolder.indicator.hot.getVisibility() == View.GONE && viewHolder.indicator.vote.getVisibility() == View.GONE && viewHolder.indicator.image.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

        // The photo container and both status views are hidden on every bind, so they never show
        // in this list.
        viewHolder.photoContainer.setVisibility(View.GONE);

        viewHolder.time.setText(FormatUtil.formatTime(viewHolder.itemView.getContext(), topic.getCreateTime()));

        viewHolder.statusSection.statusFail.setVisibility(View.GONE);
        viewHolder.statusSection.statusIng.setVisibility(View.GONE);
    }


    static class ViewHolder extends com.talrizo.core.ui.recyclerview.ViewHolder {

        class IndicatorSection {
            View root;

            ImageView image;
            ImageView top;
            ImageView hot;
            ImageView vote;
        }

        class StatusSection {
            View statusFail;
            View statusIng;
        }


        IndicatorSection indicator = new IndicatorSection();
        StatusSection statusSection = new StatusSection();
        TextView title;
        TextView commentCount;
        TextView praiseCount;

        ViewGroup photoContainer;
        View borderBottom;
        TextView time;

        public ViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
            title = (TextView) findViewById(R.id.title);

            indicator.root = findViewById(R.id.topicIndicator);
            indicator.image = (ImageView) indicator.root.findViewById(R.id.topicIndicatorImage);
            indicator.top = (ImageView) indicator.root.findViewById(R.id.topicIndicatorTop);
            indicator.hot = (ImageView) indicator.root.findViewById(R.id.topicIndicatorHot);
            indicator.vote = (ImageView) indicator.root.findViewById(R.id.topicIndicatorVote);

            commentCount = (TextView) findViewById(R.id.commentCount);
            praiseCount = (TextView) findViewById(R.id.praiseCount);

            photoContainer = (ViewGroup) findViewById(R.id.photoContainer);

            borderBottom = findViewById(R.id.borderBottom);

            time = (TextView) findViewById(R.id.time);

            statusSection.statusFail = findViewById(R.id.statusFail);
            statusSection.statusIng = findViewById(R.id.statusIng);
        }
    }


    /**
     * Copies the elements into the adapter's own list and resets page to 0. A null argument leaves
     * the list empty.
     */
    public void setTopics(List<GroupTopicBean> topics) {
        page = 0;
        this.topics.clear();
        if (topics != null) {
            this.topics.addAll(topics);
        }
    }


    /**
     * An out-of-range position makes List.get throw IndexOutOfBoundsException.
     */
    public GroupTopicBean getTopic(int position) {
        return topics.get(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only this adapter's ViewHolder.
        this.bindItem((ViewHolder) holder, position);
    }
}
