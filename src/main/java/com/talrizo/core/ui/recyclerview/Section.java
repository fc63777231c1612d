/*
 * Serializable bean for one titled, typed group of items, with an object tag and string-keyed tags
 * that JSON ignores. Hiding swaps what getItems returns for a list that stays empty, while add,
 * addItems, clear, setItems and size work on the real items.
 */
package com.talrizo.core.ui.recyclerview;

import com.talrizo.core.bean.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Section<T> extends BaseBean {

    private String title;

    private List<T> items = new ArrayList<>();

    /**
     * Nothing is ever added to this list, so it stays empty for getItems to return while items are
     * hidden.
     */
    private List<T> empty = new ArrayList<>();

    private boolean itemHidden = false;

    private int type;

    @JsonIgnore
    private Object tag;

    @JsonIgnore
    private Map<String, Object> tags = new HashMap<>();


    /**
     * Adds to the real list even while items are hidden, so the item shows up once they are
     * unhidden.
     */
    @JsonIgnore
    public void add(T time){
        this.items.add(time);
    }

    @JsonIgnore
    public void addItems(List<T> times){
        if (times != null) {
            this.items.addAll(times);
        }
    }

    @JsonIgnore
    public void clear(){
        this.items.clear();
    }

    public List<T> getItems() {
        // Callers get the live list, so changing the returned list changes this section.
        return itemHidden ? empty : items;
    }

    @JsonIgnore
    public Object getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isItemHidden() {
        return itemHidden;
    }

    public void setItemHidden(boolean itemHidden) {
        this.itemHidden = itemHidden;
    }

    /**
     * Copies the given items into the section's own list, and a null argument just clears it.
     */
    public void setItems(List<? extends T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @JsonIgnore
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @JsonIgnore
    public int size() {
        // Counts the real items even while hidden, so it can differ from getItems().size().
        return items.size();
    }


    @JsonIgnore
    public Object getTag(String key) {
        return tags.get(key);
    }

    @JsonIgnore
    public void setTag(String key, Object tag) {
        // A repeated key replaces the earlier value.
        tags.put(key, tag);
    }
}
