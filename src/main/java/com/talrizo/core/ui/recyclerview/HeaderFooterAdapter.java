/*
 * Wraps another adapter so that position 0 is a header and the last position a footer, with every
 * wrapped position shifted by one. Each holder it creates, the header's and footer's included, is
 * wrapped in a DecoratedViewHolder. Binding unwraps it to the inner holder before delegating, and
 * if the wrapped adapter is an ItemAdapter, its click and long-click listeners are attached to the
 * outer view. The header and footer each reuse one cached holder.
 */
package com.talrizo.core.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * 装饰者Adapter，给 RecyclerView 添加头或者尾
 */
class HeaderFooterAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {

    androidx.recyclerview.widget.RecyclerView.Adapter<BaseViewHolder> wrapped;
    ViewGroup headerView;
    ViewGroup footerView;
    boolean wrapWidth;

    BaseViewHolder headerHolder, footerHolder;

    /**
     * getItemViewType returns these two types for the end positions and passes every other
     * position's type through from the wrapped adapter unchanged.
     */
    final int headerViewType = 1073741722;

    final int footerViewType = 1073741721;

    public HeaderFooterAdapter(androidx.recyclerview.widget.RecyclerView.Adapter<BaseViewHolder> wrapped, ViewGroup headerView, ViewGroup footerView, boolean wrapWidth) {
        this.wrapped = wrapped;
        this.headerView = headerView;
        this.footerView = footerView;
        this.wrapWidth = wrapWidth;
    }

    private BaseViewHolder createFooterHolder(ViewGroup parent) {
        if (footerHolder == null) {
            footerHolder = new BaseViewHolder(footerView) {
            };
        }

        // The cached view may still sit in an earlier ItemDecorView, and it must be detached
        // before DecoratedViewHolder adds it to a new one.
        if (footerView.getParent() != null) {
            ((ViewGroup) footerView.getParent()).removeView(footerView);
        }

        return footerHolder;
    }

    private BaseViewHolder createHeaderHolder(ViewGroup parent) {
        if (headerHolder == null) {
            headerHolder = new BaseViewHolder(headerView) {
            };
        }

        if (headerView.getParent() != null) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
        }

        return headerHolder;
    }

    @Override
    public int getItemCount() {
        int offset = 2; // header + footer
        // Header and footer are always counted, for example 5 wrapped items give 7 positions,
        // where 0 is the header, 6 the footer, and 1 to 5 map to 0 to 4.
        return offset + (wrapped != null ? wrapped.getItemCount() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return headerViewType;
        } else if (position == getItemCount() - 1) {
            return footerViewType;
        } else {
            return wrapped.getItemViewType(position - 1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        // 头和尾不需要绑定
        if (position == 0 || position == getItemCount() - 1) {
            return;
        }

        final int wrappedPosition = position - 1;

        // Holders from onCreateViewHolder are always DecoratedViewHolders, so the wrapped adapter
        // gets back the holder it created itself.
        BaseViewHolder wrappedViewHolder = holder instanceof DecoratedViewHolder ? ((DecoratedViewHolder) holder).holder : (BaseViewHolder) holder;

        if (wrapped instanceof ItemAdapter) {
            ItemAdapter adapter = (ItemAdapter) wrapped;
            if (adapter.itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured at bind time, so the callback reports the index
                        // the row had when last bound.
                        adapter.itemClickListener.onItemClicked(wrappedPosition, adapter.getItem(wrappedPosition), holder.itemView);
                    }
                });

            }
            if (adapter.itemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return adapter.itemLongClickListener.onItemLongClicked(wrappedPosition, adapter.getItem(wrappedPosition), holder.itemView);
                    }
                });
            }
        }

        wrapped.onBindViewHolder(wrappedViewHolder, wrappedPosition);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder wrappedViewHolder = null;

        if (viewType == headerViewType) {
            wrappedViewHolder = createHeaderHolder(parent);
        } else if (viewType == footerViewType) {
            wrappedViewHolder = createFooterHolder(parent);
        } else if (parent.isInEditMode()) {
            wrappedViewHolder = new BaseViewHolder(new View(parent.getContext()));
        } else {
            wrappedViewHolder = wrapped.onCreateViewHolder(parent, viewType);
        }

        return new DecoratedViewHolder<>(wrappedViewHolder, wrapWidth);
    }
}
