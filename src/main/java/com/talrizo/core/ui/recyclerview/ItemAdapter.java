/*
 * Base adapter whose item count is the row count declared by subclasses, with an item lookup and
 * click and long-click listeners that HeaderFooterAdapter reads and attaches. It takes no action
 * on drag-sort events, and it builds a drag preview from a fresh holder only when dragging is
 * enabled.
 */
package com.talrizo.core.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.OnItemLongClickedListener;

public abstract class ItemAdapter<T extends BaseViewHolder> extends androidx.recyclerview.widget.RecyclerView.Adapter<T> implements RecyclerViewImpl.DragSortListener {
    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickedListener itemLongClickListener;

    @Override
    public final int getItemCount() {
        // do nothing but call getRowCount()
        return getRowCount();
    }

    /**
     * Returns the view itself if it is a RecyclerView, otherwise walks up through parents, and
     * gives null once a parent is not set.
     */
    public static final RecyclerView findParentRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view == null) {
            return null;
        }

        if (view.getParent() != null) {
            return findParentRecyclerView((View) view.getParent());
        }
        return null;
    }

    public abstract int getRowCount();

    public abstract Object getItem(int position);

    protected void onDataPrepared() {
    }

    public void refreshOnUiThread() {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void setOnItemClickedListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickedListener(OnItemLongClickedListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public void onDragSortChange(int newPosition, int oldPosition) {

    }

    @Override
    public void onDragSortEnd() {

    }

    /**
     * False by default, so onGetDragView returns null until this is set.
     */
    boolean dragEnabled = false;

    @Override
    public final View onGetDragView(ViewGroup parent, int pos) {
        if (!dragEnabled) {
            return null;
        }
        // Creates and binds a separate holder for the position, so the preview is a new view and
        // not the one on screen.
        BaseViewHolder holder = onCreateViewHolder(parent, getItemViewType(pos));
        onBindViewHolder((T) holder, pos);
        return holder.itemView;
    }
}
