package com.talrizo.core.ui.recyclerview;

import com.talrizo.core.ui.adapter.ItemDecorView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Wraps a holder's view in a ItemDecorView. Binding targets the inner holder, which
 * HeaderFooterAdapter unwraps.
 */
public class DecoratedViewHolder<T extends BaseViewHolder> extends BaseViewHolder {
    T holder;
    ItemDecorView decorView;
    boolean wrapWidth;

    public DecoratedViewHolder(T holder, boolean wrapWidth) {
        super(wrap(holder.itemView, wrapWidth));
        this.holder = holder;
        this.decorView = (ItemDecorView) itemView;
        this.wrapWidth = wrapWidth;
    }

    /**
     * Along the scroll axis the inner view keeps its own layout size, or WRAP_CONTENT when it has
     * none. Across the axis it fills the ItemDecorView.
     */
    private static ItemDecorView wrap(View inner, boolean wrapWidth) {

        ItemDecorView decorView = new ItemDecorView(inner.getContext());
        int width, height;
        if (wrapWidth) {
            width = inner.getLayoutParams() != null ? inner.getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = inner.getLayoutParams() != null ? inner.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

        // The inner view must have no parent here, or addView throws.
        decorView.addView(inner, layoutParams);

        return decorView;
    }
}
