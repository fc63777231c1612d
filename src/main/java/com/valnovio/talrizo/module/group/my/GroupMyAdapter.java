/*
 * Binds the screen's group list to rows of R.layout.group_item for a list view. Each row shows the
 * group's image and title, then reads GroupManager's cached state for that group. The new-flag
 * indicator, member count and topic counts appear only when that state is present. The screen
 * assigns the groups list directly, and getCount treats a null list as empty.
 */
package com.valnovio.talrizo.module.group.my;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupStateBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.valnovio.talrizo.R;

import java.util.List;

/**
 * The current user's groups on GroupMyActivity: one row a group, its counts shown once its state is cached.
 */
class GroupMyAdapter extends BaseAdapter {
    final GroupMyActivity activity;
    /**
     * Assigned by the screen and null until then, which means zero rows; getItem has no guard, so
     * only positions below getCount may be asked for.
     */
    List<GroupBean> groups;

    GroupMyAdapter(GroupMyActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public GroupBean getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every view below is set on each call and nothing from
        // the row's previous group stays visible.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
        View stateContent = view.findViewById(R.id.countContainer);
        TextView peopleCount = (TextView) view.findViewById(R.id.peopleCount);
        GroupBean group = getItem(position);
        ((LazyLoadingImageView) view.findViewById(R.id.image)).setImageIdLarge(group.getImage());
        ((TextView) view.findViewById(R.id.title)).setText(group.getTitle());
        // Reads the cache only and fetches nothing; a group without cached state shows no counts
        // until the row is bound again.
        GroupStateBean s = GroupManager.getInstance().getCachedGroupState(group.getId());
        // Needs both a state and its new flag, so a null state hides the indicator.
        view.findViewById(R.id.indicator).setVisibility(s != null && s.isFlagNew() ? View.VISIBLE : View.GONE);
        stateContent.setVisibility(s != null ? View.VISIBLE : View.GONE);
        peopleCount.setVisibility(s != null ? View.VISIBLE : View.GONE);
        // Texts are set only when a state exists; otherwise the views were just hidden, so stale
        // text left in a reused row cannot show.
        if (s != null) {
            peopleCount.setText(s.getMemberCount() + "人参与");
            ((TextView) stateContent.findViewById(R.id.topicCount)).setText(s.getTopicCount() + "个话题");
            ((TextView) stateContent.findViewById(R.id.newCount)).setText("今日" + s.getTopicCountNew() + "个新话题");
        }
        return view;
    }
}
