package com.talrizo.core.ui.listview.pinnedheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.talrizo.core.ui.listview.overscroll.ListView;

/**
 * A list adapter made of sections: each section is one header row followed by its items.
 * Subclasses give the sections, their items and their views; the flat list positions are worked
 * out here. With ignoreExt true and a list view given, positions count the list's own header views
 * too (as AdapterView and the scroll callbacks hand them over).
 */
public abstract class SectionedBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getSectionItemView(int section, int position, View convertView, ViewGroup parent);

    @Override
    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent, boolean pinned);

    @Override
    public int getCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            count += getCountForSection(s) + 1;
        }
        return count;
    }

    private int adapterPosition(int position, ListView listView, boolean ignoreExt) {
        return ignoreExt && listView != null ? position - listView.getHeaderViewsCount() : position;
    }

    @Override
    public int getSectionForPosition(int position, ListView listView, boolean ignoreExt) {
        int p = adapterPosition(position, listView, ignoreExt);
        int start = 0;
        int sections = getSectionCount();
        for (int s = 0; s < sections; s++) {
            int end = start + getCountForSection(s) + 1;
            if (p < end) {
                return s;
            }
            start = end;
        }
        // past the end (a footer view): the last section
        return Math.max(0, sections - 1);
    }

    /**
     * The position inside its section, -1 for the section's header row (or a position outside the
     * sections).
     */
    public int getPositionInSectionForPosition(int position, ListView listView, boolean ignoreExt) {
        int p = adapterPosition(position, listView, ignoreExt);
        int start = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            int end = start + getCountForSection(s) + 1;
            if (p >= start && p < end) {
                return p - start - 1;
            }
            start = end;
        }
        return -1;
    }

    @Override
    public boolean isSectionHeader(int position, ListView listView, boolean ignoreExt) {
        int p = adapterPosition(position, listView, ignoreExt);
        int start = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            if (p == start) {
                return true;
            }
            start += getCountForSection(s) + 1;
        }
        return false;
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        return VIEW_TYPE_HEADER;
    }

    @Override
    public Object getItem(int position) {
        int index = getPositionInSectionForPosition(position, null, false);
        return index < 0 ? null : getItem(getSectionForPosition(position, null, false), index);
    }

    @Override
    public long getItemId(int position) {
        int index = getPositionInSectionForPosition(position, null, false);
        return index < 0 ? 0L : getItemId(getSectionForPosition(position, null, false), index);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position, null, false) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position, null, false);
        if (isSectionHeader(position, null, false)) {
            return getSectionHeaderView(section, convertView, parent, false);
        }
        return getSectionItemView(section, getPositionInSectionForPosition(position, null, false), convertView, parent);
    }
}
