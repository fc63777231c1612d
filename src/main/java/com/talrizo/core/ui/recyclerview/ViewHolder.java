package com.talrizo.core.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;

/**
 * The holder of ViewHolderAdapter and its users: the same thing as {@link BaseViewHolder}.
 */
public class ViewHolder extends BaseViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public ViewHolder(ViewGroup parent, int resId) {
        super(parent, resId);
    }
}
