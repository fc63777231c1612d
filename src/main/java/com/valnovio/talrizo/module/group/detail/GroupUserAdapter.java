package com.valnovio.talrizo.module.group.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrizo.core.bean.GroupUserBean;
import com.valnovio.talrizo.R;

import java.util.List;

/**
 * The members of a group on GroupMoreActivity, one row each, bound by the activity like its
 * moderators.
 */
class GroupUserAdapter extends BaseAdapter {
    final GroupMoreActivity activity;
    List<GroupUserBean> groupUsers;

    GroupUserAdapter(GroupMoreActivity activity) {
        this.activity = activity;
    }

    /**
     * The cursor of the next page: the id of the last member held, 0 when none is.
     */
    long getPageKey() {
        return groupUsers != null && groupUsers.size() > 0 ? groupUsers.get(groupUsers.size() - 1).getId() : 0;
    }

    @Override
    public int getCount() {
        return groupUsers != null ? groupUsers.size() : 0;
    }

    @Override
    public GroupUserBean getItem(int position) {
        return groupUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.group_more_user, parent, false);
        activity.bindUserView(v, getItem(position).getUserId(), false);
        return v;
    }
}
