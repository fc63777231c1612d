/*
 * Holds one section of grouped data: a title, an integer type and a list of items, plus a single
 * tag and string-keyed tags that JsonIgnore keeps out of Jackson serialization. The object owns
 * its item list. addItems and setItems copy elements into it instead of replacing it, while
 * getItems returns that same live list.
 */
package com.talrizo.core.ui.listview.pinnedheader;

import com.talrizo.core.bean.BaseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class SectionItem<T> extends BaseBean {

    /**
     * Created once and never reassigned, so it is never null.
     */
    private List<T> items = new ArrayList<T>();
    private String title;
    private int type;

    @JsonIgnore
    private Object tag;
    @JsonIgnore
    private Map<String, Object> tags = new HashMap<String, Object>();

    @JsonIgnore
    public void add(T item) {
        items.add(item);
    }

    @JsonIgnore
    public void addItems(List<T> items) {
        // A null list is ignored.
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @JsonIgnore
    public void clear() {
        items.clear();
    }

    public List<T> getItems() {
        return items;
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

    /**
     * Clears and refills the existing list; passing null leaves it empty rather than null.
     */
    public void setItems(List<T> items) {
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
        return items.size();
    }

    @JsonIgnore
    public Object getTag(String key) {
        return tags.get(key);
    }

    @JsonIgnore
    public void setTag(String key, Object tag) {
        // Keys are independent of the single tag set through setTag(Object).
        tags.put(key, tag);
    }

}
