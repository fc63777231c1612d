/*
 * Supplies section data and view-holder-based views to SectionedBaseAdapter. Sections are held as
 * a list of SectionItem, each exposing its items, and counts and items are read straight from that
 * list. Header and item views are recycled by storing their holder as a tag on the holder's
 * itemView, under separate tag keys, so a convertView is reused only when it carries a holder
 * under the matching key. Subclasses create and bind the holders, and the list accessors are
 * synchronized on the adapter.
 */
package com.talrizo.core.ui.listview.pinnedheader;

import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.R;
import com.talrizo.core.ui.adapter.AdapterViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewHolderSectionAdapter<Header extends AdapterViewHolder, Item extends AdapterViewHolder> extends SectionedBaseAdapter {

    protected List<SectionItem> sections = new ArrayList<SectionItem>();

    public abstract Header onHeaderCreateViewHolder(ViewGroup parent, int section);
    public abstract void onHeaderBindViewHolder(Header viewHolder, int section, boolean expanded);
    public abstract Item onItemCreateViewHolder(ViewGroup parent, int section, int index);
    public abstract void onItemBindViewHolder(Item viewHolder, int section, int index);

    @Override
    public final View getSectionHeaderView(int section, View convertView, ViewGroup parent, boolean expanded) {
        Header headerViewHolder = null;
        View view = convertView;

        if(view != null) {
            // Headers use tag_view_holder_adapter_1 and items use tag_view_holder_adapter, so an
            // item view passed here as convertView has no header holder and a new header is
            // created.
            headerViewHolder = (Header) view.getTag(R.id.tag_view_holder_adapter_1);
        }
        if(headerViewHolder == null) {
            headerViewHolder = onHeaderCreateViewHolder(parent, section);
            // Tagging the new holder's itemView lets a later call that receives this view as
            // convertView rebind it instead of creating a new one.
            headerViewHolder.itemView.setTag(R.id.tag_view_holder_adapter_1, headerViewHolder);
        }
        // Binding runs on every call, whether the holder is new or reused, so the bind method must
        // reset all state the holder shows.
        onHeaderBindViewHolder(headerViewHolder, section, expanded);
        return headerViewHolder.itemView;
    }


    public final View getSectionItemView(int section, int index, View convertView, ViewGroup parent) {
        Item viewHolder = null;
        View view = convertView;

        if(view != null) {
            viewHolder = (Item) view.getTag(R.id.tag_view_holder_adapter);
        }
        if(viewHolder == null) {
            viewHolder = onItemCreateViewHolder(parent, section, index);
            viewHolder.itemView.setTag(R.id.tag_view_holder_adapter, viewHolder);
        }
        onItemBindViewHolder(viewHolder, section, index);
        return viewHolder.itemView;

    }



    public synchronized void setSections(List<SectionItem> sections) {
        // The caller's list object itself is kept, so later changes to it show up here, and
        // addSections and setSections(SectionItem...) modify it in place.
        this.sections = sections;
    }

    public synchronized void addSections(SectionItem section) {
        sections.add(section);
    }

    public synchronized void setSections(SectionItem... sections) {
        // Clearing in place also empties any list passed earlier to setSections(List); null or
        // empty varargs leave no sections.
        this.sections.clear();
        if(sections != null && sections.length > 0) {
            for(SectionItem item : sections) {
                this.sections.add(item);
            }
        }
    }

    public synchronized void addSections(SectionItem... sections) {
        if(sections != null && sections.length > 0) {
            for(SectionItem item : sections) {
                this.sections.add(item);
            }
        }
    }

    @Override
    public synchronized int getSectionCount() {
        return sections.size();
    }

    @Override
    public synchronized int getCountForSection(int section) {
        // An out-of-range section index throws from List.get here, whereas getSectionItem returns
        // null for the same input.
        return sections.get(section).getItems().size();
    }

    @Override
    public synchronized Object getItem(int section, int index) {
        return sections.get(section).getItems().get(index);
    }

    @Override
    public final long getItemId(int section, int index) {
        return 0L;
    }

    public synchronized SectionItem getSectionItem(int scetion) {
        // Any index outside 0..size-1 returns null instead of throwing.
        if(scetion < 0 || scetion >= sections.size()) {
            return null;
        }
        return sections.get(scetion);
    }
}
