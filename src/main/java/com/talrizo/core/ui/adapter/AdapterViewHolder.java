/*
 * Holds an item's root view, which is either inflated from a layout without attaching it or given
 * directly, and lets AnnotationUtil bind the holder's fields to it. ViewHolderAdapter stores the
 * holder in a view tag, wraps it in decorView when decoration is on, and sets dragging before each
 * bind.
 */
package com.talrizo.core.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.annotation.AnnotationUtil;

public class AdapterViewHolder {
    public ItemDecorView decorView;
    public View itemView;
    public boolean dragging;

    public AdapterViewHolder(ViewGroup parent, int layout) {
        this.itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        AnnotationUtil.bindView(this, itemView);
    }

    public AdapterViewHolder(View view) {
        this.itemView = view;
        AnnotationUtil.bindView(this, itemView);
    }

    public <T extends View> T findViewById(int id) {
        return (T) itemView.findViewById(id);
    }


}
