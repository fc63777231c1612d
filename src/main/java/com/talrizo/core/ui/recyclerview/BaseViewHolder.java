/*
 * Base RecyclerView holder that, when built, hands itself and its item view to
 * AnnotationUtil.bindView; the second constructor inflates a layout resource against the parent
 * without attaching it.
 */
package com.talrizo.core.ui.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.annotation.AnnotationUtil;

public class BaseViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        AnnotationUtil.bindView(this, itemView);
    }

    public BaseViewHolder(ViewGroup parent, int id) {
        // Passing attachToRoot as false leaves attaching the row to RecyclerView while still using
        // the parent's layout params.
        this(LayoutInflater.from(parent.getContext()).inflate(id, parent, false));
    }

    public View findViewById(int id) {
        return this.itemView != null ? this.itemView.findViewById(id) : null;

    }
}
