package com.talrizo.core.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * The list holder under the name some adapters give it: the same as {@link AdapterViewHolder}.
 */
public class ItemViewHolder extends AdapterViewHolder {

    public ItemViewHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    public ItemViewHolder(View view) {
        super(view);
    }
}
