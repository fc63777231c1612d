/*
 * Shows a list of group topics as recycler rows built from the group_detail_topic_item_my layout,
 * one row per bean in topics. Each row is filled only from its own bean: the title, the comment
 * and praise counts (capped for display), the flag icons and a relative creation time. The photo
 * container and both status views are hidden on every bind. setTopics replaces the list and the
 * addTopics overloads append to it; none of them calls a notify method, so the caller has to
 * trigger the redraw.
 */
package com.valnovio.talrizo.module.group;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.FormatUtil;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.List;

public class GroupTopicAdapter extends ItemAdapter<GroupTopicAdapter.TopicViewHolder> {
    /**
     * Looks up every row view once, at construction. The four indicator icons are searched for
     * inside the topicIndicator view, so the layout must contain that view with those icons inside
     * it.
     */
    static class TopicViewHolder extends BaseViewHolder {
        class TopicIndicatorHolder {
            View indicatorView;
            ImageView imageView;
            ImageView topIcon;
            ImageView hotIcon;
            ImageView voteIcon;
        }

        class TopicStatusHolder {
            View ingView;
            View failView;
        }

        TopicIndicatorHolder indicator = new TopicIndicatorHolder();
        TopicStatusHolder status = new TopicStatusHolder();
        TextView titleView;
        ViewGroup photoContainer;
        View borderView;
        TextView timeView;
        TextView commentCountView;
        TextView praiseCountView;

        public TopicViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);

            titleView = (TextView) findViewById(R.id.title);
            indicator.indicatorView = findViewById(R.id.topicIndicator);
            indicator.imageView = (ImageView) indicator.indicatorView.findViewById(R.id.topicIndicatorImage);
            indicator.topIcon = (ImageView) indicator.indicatorView.findViewById(R.id.topicIndicatorTop);
            indicator.hotIcon = (ImageView) indicator.indicatorView.findViewById(R.id.topicIndicatorHot);
            indicator.voteIcon = (ImageView) indicator.indicatorView.findViewById(R.id.topicIndicatorVote);
            commentCountView = (TextView) findViewById(R.id.commentCount);
            praiseCountView = (TextView) findViewById(R.id.praiseCount);
            photoContainer = (ViewGroup) findViewById(R.id.photoContainer);
            borderView = findViewById(R.id.borderBottom);
            timeView = (TextView) findViewById(R.id.time);
            status.failView = findViewById(R.id.statusFail);
            status.ingView = findViewById(R.id.statusIng);
        }

    }


    /**
     * Backing list, read directly by getRowCount and getItem, so an adapter position is an index
     * into this list.
     */
    List<GroupTopicBean> topics = new ArrayList<GroupTopicBean>();

    private int pageIndex;

    /**
     * A null list is ignored. Otherwise the beans are appended after the existing ones, and
     * duplicates are kept.
     */
    public void addTopics(List<GroupTopicBean> topics) {
        if (topics != null) {
            this.topics.addAll(topics);
        }
    }

    @Override
    public int getRowCount() {
        return this.topics.size();
    }

    /**
     * Resets the page index to 0 and clears the list before copying, so passing null leaves the
     * adapter empty.
     */
    public void setTopics(List<GroupTopicBean> topics) {
        this.pageIndex = 0;
        this.topics.clear();
        if (topics != null) {
            this.topics.addAll(topics);
        }
    }

    /**
     * Stores the page index first, then appends through the single-argument overload, which has
     * the same null handling.
     */
    public void addTopics(List<GroupTopicBean> topics, int pageIndex) {
        this.pageIndex = pageIndex;
        addTopics(topics);
    }

    @Override
    public GroupTopicBean getItem(int i) {
        return this.topics.get(i);
    }


    @Override
    public void onBindViewHolder(TopicViewHolder vh, int position) {

        GroupTopicBean topic = getItem(position);

        // The title is null when there is no article. An article that is present must have a
        // non-null title, because trim is called on it.
        String s = topic.getContentArticele() != null ? topic.getContentArticele().getTitle().trim() : null;
        vh.titleView.setText(s);
        vh.titleView.requestLayout();

        // Counts above 999 are capped for display: 1000 shows as "999+", while 999 shows as "999".
        String commentCount = topic.getCommentCount() > 999 ? "999+" : topic.getCommentCount() + "";
        vh.commentCountView.setText(commentCount);

        String praiseCount = topic.getPraiseCount() > 999 ? "999+" : topic.getPraiseCount() + "";
        vh.praiseCountView.setText(praiseCount);
        // The selected state follows whether the topic is praised, so the praise view can style
        // itself differently for that case.
        vh.praiseCountView.setSelected(topic.isPraised());

        vh.indicator.topIcon.setVisibility(topic.getRecommend()>0?View.VISIBLE:View.GONE);
        vh.indicator.hotIcon.setVisibility(topic.getElite()>0?View.VISIBLE:View.GONE);
        // Only topics of type 2 show the vote icon.
        vh.indicator.voteIcon.setVisibility(topic.getType()==2?View.VISIBLE:View.GONE);
        // The image icon is shown only when getFirstContentImage returns a non-empty value.
        vh.indicator.imageView.setVisibility(TextUtils.isEmpty(GroupTopicBean.getFirstContentImage(topic))?View.GONE:View.VISIBLE);
        // The indicator bar is hidden when none of its icons is shown
        vh.indicator.indicatorView.setVisibility(vh.indicator.topIcon.getVisibility()==View.GONE && vh.indicator.hotIcon.getVisibility()==View.GONE && vh.indicator.voteIcon.getVisibility()==View.GONE && vh.indicator.imageView.getVisibility()==View.GONE? View.GONE : View.VISIBLE);

        // Hidden on every bind so that a recycled row never keeps photos from an earlier item.
        vh.photoContainer.setVisibility(View.GONE);

        vh.timeView.setText(FormatUtil.timeTillNow(vh.itemView.getContext(), topic.getCreateTime()));

        // Both status views are cleared for the same reason, since no bean state is mapped to them
        // here.
        vh.status.failView.setVisibility(View.GONE);
        vh.status.ingView.setVisibility(View.GONE);
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicViewHolder(parent, R.layout.group_detail_topic_item_my);
    }

}
