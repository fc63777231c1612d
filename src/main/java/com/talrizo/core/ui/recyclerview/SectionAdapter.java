/*
 * Flattens a list of sections into one RecyclerView row sequence in which each section gives a
 * header row followed by one row per item. onDataPrepared rebuilds a position-to-(section, item)
 * map after every data change, and getItemViewType, onBindViewHolder, isHeader and the lookup
 * helpers all read that map. Header view types get a flag in the top byte and are recorded as they
 * are returned. onCreateViewHolder can therefore send a type to the header factory only after
 * getItemViewType has produced it.
 */
package com.talrizo.core.ui.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SectionAdapter<T, Header extends BaseViewHolder, Item extends BaseViewHolder> extends ItemAdapter {

    /**
     * Location of one flattened row. item is -1 for a section header, and viewType caches the last
     * type computed for the row.
     */
    static class ItemPosition {
        int section;
        int item;
        int viewType;

        public ItemPosition(int section) {
            this.section = section;
            this.item = -1;
        }

        public ItemPosition(int section, int item) {
            this.section = section;
            this.item = item;
        }
    }

    /**
     * ORed into every header view type so that header types fill the top byte. With the default
     * header type 1, a header reports 0xff000001 while items report 0.
     */
    final int headerFlag = 0xff000000;

    List<Section<T>> sections = new ArrayList<>();

    private int itemCount = 0;
    private Map<Integer, ItemPosition> positionMap = new HashMap<>();

    /**
     * Collects the header types handed out by getItemViewType and is emptied on each rebuild.
     */
    private Set<Integer> headerViewTypes = new HashSet<>();

    @Override
    public final int getRowCount() {
        return itemCount;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    public void setSections(List<Section<T>> sections){
        this.sections.clear();
        if (sections!=null){
            this.sections.addAll(sections);
        }
        this.onDataPrepared();
    }

    public void addSection(Section<T> ... sections){
        if (sections!=null){
            for (Section<T> section : sections){
                this.sections.add(section);
            }
            this.onDataPrepared();
        }
    }

    /**
     * Rebuilds the map from scratch. For sections with 2 and 1 items, positions 0 and 3 are
     * headers, 1 and 2 map to (0,0) and (0,1), 4 maps to (1,0), and itemCount becomes 5. It must
     * run after any change to sections, or the row count and lookups still describe the old data.
     */
    @Override
    public void onDataPrepared() {
        Map<Integer, ItemPosition> map = new HashMap<>();
        int index = 0;
        for(int i=0;i<sections.size();i++){
            index++;
            map.put(index-1, new ItemPosition(i));
            List<T> list = sections.get(i).getItems();
            for(int j=0;j<list.size();j++){
                index++;
                map.put(index-1, new ItemPosition(i,j));
            }
        }
        itemCount = index;
        positionMap = map;
        headerViewTypes.clear();
    }

    public void clearSections() {
        sections.clear();
        this.onDataPrepared();
    }

    public int getSectionCount() {
        return sections.size();
    }

    public int getCountForSection(int section) {
        return sections.get(section).getItems().size();
    }

    @Override
    public final int getItemViewType(int position) {
        ItemPosition p = positionMap.get(position);
        // Header rows combine the flag with the per-section header type, while item rows use the
        // overridable two-argument getItemViewType as is.
        p.viewType = p.item==-1 ? headerFlag|getHeaderViewType(p.section) : getItemViewType(p.section, p.item);
        if(p.item==-1){
            headerViewTypes.add(p.viewType);
        }
        return p.viewType;
    }

    public Section<T> getSection(int index){
        if(index<sections.size()){
            return sections.get(index);
        }
        return null;
    }

    public int getSectionByPositionReal(int position){
        return positionMap.get(position).section;
    }

    public T getSectionItem(int section, int position) {
        return sections.get(section).getItems().get(position);
    }

    public boolean isHeader(int position){
        return positionMap.get(position).item==-1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemPosition p = positionMap.get(position);
        if(p.item==-1){
            // The grid argument is always false on this path.
            onBindHeaderViewHolder((Header)holder, p.section, false);
        } else{
            onBindItemViewHolder((Item)holder, p.section, p.item);
        }
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type counts as a header only if getItemViewType has returned it since the last
        // rebuild; every other type goes to the item factory.
        if(headerViewTypes.contains(viewType)){
            return onCreateHeaderViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    public int getHeaderViewType(int section){
        return 1;
    }

    public int getItemViewType(int section, int position){
        return 0;
    }

    public abstract void onBindHeaderViewHolder(Header headerViewHolder, int section, boolean grid);
    public abstract void onBindItemViewHolder(Item itemViewHolder, int section, int position);
    public abstract Header onCreateHeaderViewHolder(ViewGroup parent, int viewType);
    public abstract Item onCreateItemViewHolder(ViewGroup parent, int viewType);
}
