/*
 * Lays out a list of sections as one flat list in which each section is a header row followed by
 * its items. rebuild maps every flat position to a section index and an item index, with item -1
 * marking a header. getItemViewType and onBindViewHolder both read that map. Header view types are
 * remembered as getItemViewType hands them out, which is how holder creation tells headers from
 * items.
 */
package com.talrizo.core.ui.recyclerview;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ViewHolderSectionAdapter<T, Header extends ViewHolder, Item extends ViewHolder> extends ViewHolderAdapter {
    
    /**
     * An item value of -1 marks a header row; viewType caches the type last computed for the
     * position.
     */
    static class ItemPosition {
        int section;
        int item;
        int viewType;
        public ItemPosition(int section, int item) {
            super();
            this.section = section;
            this.item = item;
        }
        public ItemPosition(int section) {
            super();
            this.section = section;
            this.item = -1;
        }
    }
    
    /**
     * Header types are this mask ORed with the section span, so span 1 gives 0xFF000001, a
     * negative int that item types from getItemType must not equal.
     */
    final int headerTypeMask = 0xFF000000;

    List<Section<T>> sections = new ArrayList<Section<T>>();
    private int itemCount = 0;
    private Map<Integer, ItemPosition> positions = new HashMap<Integer, ItemPosition>();
    private Set<Integer> headerTypes = new HashSet<Integer>();
    
    public abstract Header createHeaderHolder(ViewGroup parent, int viewType);
    
    public abstract void bindHeaderHolder(Header holder, int section, boolean empty);
    
    
    public abstract Item createItemHolder(ViewGroup parent, int viewType);
    
    public abstract void bindItemHolder(Item holder, int section, int item);
    
    /**
     * The given sections are copied into this adapter's own list, so later changes to the caller's
     * list have no effect. Passing null leaves no sections.
     */
    public void setSections(List<Section<T>> sections) {
        this.sections.clear();
        if(sections!=null) {
            this.sections.addAll(sections);
        }
        rebuild();
    }
    
    public void addSections(Section<T>... sections) {
        if(sections!=null) {
            for(Section<T> s : sections) {
                this.sections.add(s);
            }
            rebuild();
        }
    }

    @Override
    public void rebuild() {
        // For example, sections of 2 and 0 items map position 0 to the first header, positions 1
        // and 2 to its items and position 3 to the second header, for a count of 4.
        Map<Integer, ItemPosition> positions = new HashMap<Integer, ItemPosition>();
        
        int i =0;
        for(int section = 0; section<this.sections.size(); section++) {
            i++;
            positions.put(i-1, new ItemPosition(section));
            
            List<T> items = this.sections.get(section).getItems();
            for(int item = 0; item<items.size(); item++) {
                i++;
                positions.put(i-1, new ItemPosition(section, item));
            }
        }
        
        this.itemCount = i;
        // The new map replaces the old one whole, and rebuild sends no adapter notification.
        // Header types are cleared here and refilled by later getItemViewType calls.
        this.positions = positions;
        this.headerTypes.clear();
    }
    
    public int getItemType(int section, int item) {
        return 0;
    }
    
    public int getItemSpan(int section) {
        return 1;
    }
    
    public T getSectionItem(int section, int item) {
        return this.sections.get(section).getItems().get(item); 
    }
    
    public void clearSections() {
        this.sections.clear();
        rebuild();
    }

    public int getSectionCount() {
        return this.sections.size();
    }
    
    /**
     * An index past the end gives null rather than throwing.
     */
    public Section<T> getSection(int section) {
        return section<this.sections.size()?this.sections.get(section):null;
    }
    
    public int getSectionItemCount(int section) {
        return this.sections.get(section).getItems().size();
    }
    
    public int getSectionIndex(int position) {
        return this.positions.get(position).section;
    }

    @Override
    public final int getCount() {
        return this.itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        ItemPosition p = this.positions.get(position);
        // Recording the header type here lets createSectionViewHolder recognise it, because
        // RecyclerView asks for a position's view type before creating a holder of that type.
        p.viewType = p.item==-1?(headerTypeMask | getItemSpan(p.section)):getItemType(p.section, p.item);
        if(p.item==-1) {
            headerTypes.add(p.viewType);
        }
        return p.viewType;
    }
    
    public final ViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {
        return headerTypes.contains(viewType)? createHeaderHolder(parent, viewType): createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        ItemPosition p = this.positions.get(position);
        if(p.item==-1) {
            // The empty flag passed here is always false.
            bindHeaderHolder((Header)holder, p.section, false);
        }else {
            bindItemHolder((Item)holder, p.section, p.item);
        }
    }
    
    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createSectionViewHolder(parent, viewType);
    }

    /**
     * Always null, so HeaderAdapter click listeners receive null as the item.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }
}
