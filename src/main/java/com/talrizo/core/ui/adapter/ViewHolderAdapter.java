/*
 * Base adapter that builds list rows through an abstract create/bind pair and reuses a recycled
 * row by reading its holder from the tag_view_holder_adapter view tag. When decoration is on, each
 * item view is wrapped in an ItemDecorView, and that wrapper is tagged and returned instead. The
 * public getView adds click handlers that report the position and the getItem result. Drag-sort
 * code gets a separate, non-recycled row from onGetDragView, with the holder's dragging flag set.
 */
package com.talrizo.core.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrizo.core.R;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.OnItemLongClickedListener;
import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;

public abstract class ViewHolderAdapter<T extends AdapterViewHolder> extends BaseAdapter implements PullToRefreshImpl.DragSortListener {

    boolean useDecor = false;
    boolean customDragView = false;
    OnItemClickListener itemClickListener;
    OnItemLongClickedListener itemLongClickListener;

    public ViewHolderAdapter() {
    }

    public ViewHolderAdapter(boolean useDecor) {
        this.useDecor = useDecor;
    }

    /**
     * Walks up the parent chain, starting with the view itself, and returns the first
     * overscroll-package ListView it finds, or null when the chain ends without one.
     */
    public static final ListView findParentListView(View view) {
        if (view == null)return null;
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view.getParent() != null) {
            return findParentListView((View) view.getParent());
        }
        return null;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        final View result = getView(position, convertView, parent, false);
        if (this.itemClickListener != null) {
            // New listeners are installed on every call, so a recycled row always reports the
            // position it was last bound to.
            result.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClicked(position, getItem(position), result);
                }
            });
        }
        if (this.itemLongClickListener != null) {
            result.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemLongClickListener.onItemLongClicked(position, getItem(position), result);
                }
            });
        }
        return result;
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            super.notifyDataSetChanged();
        } catch (Throwable e) {
        }
    }
    @Override
    public final View onGetDragView(ViewGroup parent, int position) {
        // Without customDragView the drag code gets null; otherwise a fresh row is built, since
        // convertView is null, and it is bound with dragging set to true.
        if (!customDragView)return null;
        return getView(position, null, parent, true);
    }

    @Override
    public void onDragSortChange(int drawingPosition, int floatPosition) {
    }

    @Override
    public void onDragSortEnd() {
    }

    public void setCustomDragView(boolean customDragView) {
        this.customDragView = customDragView;
    }

    public void setOnItemClickedListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickedListener(OnItemLongClickedListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setUseDecor(boolean useDecor) {
        this.useDecor = useDecor;
    }

    public final View getView(int position, View convertView, ViewGroup parent, boolean dragging) {
        if (useDecor) {
            AdapterViewHolder viewHolder = null;
            // In decoration mode the tag lives on the ItemDecorView, because that is what getView
            // returned and so what comes back as convertView.
            if (convertView != null) viewHolder = (AdapterViewHolder) convertView.getTag(R.id.tag_view_holder_adapter);
            // A holder without a decorView came from non-decoration mode and cannot be reused
            // here, so a new one is made.
            if (viewHolder == null || viewHolder.decorView == null) {
                viewHolder = onCreateViewHolder(parent, getItemViewType(position));
                // Lets the item view show the wrapper's pressed and selected states, since the
                // click listeners sit on the wrapper in this mode.
                viewHolder.itemView.setDuplicateParentStateEnabled(true);
                viewHolder.decorView = new ItemDecorView(parent.getContext());
                viewHolder.decorView.addView(viewHolder.itemView);
                viewHolder.decorView.setTag(R.id.tag_view_holder_adapter, viewHolder);
            }
            viewHolder.dragging = dragging;
            onBindViewHolder((T) viewHolder, position);
            return viewHolder.decorView;
        } else {
            AdapterViewHolder viewHolder = null;
            if (convertView != null) viewHolder = (AdapterViewHolder) convertView.getTag(R.id.tag_view_holder_adapter);
            // The reverse check: a holder with a decorView belongs to decoration mode, so after
            // setUseDecor(false) a wrapped row is never reused.
            if (viewHolder == null || viewHolder.decorView != null) {
                viewHolder = onCreateViewHolder(parent, getItemViewType(position));
                viewHolder.itemView.setTag(R.id.tag_view_holder_adapter, viewHolder);
            }
            viewHolder.dragging = dragging;
            onBindViewHolder((T) viewHolder, position);
            return viewHolder.itemView;
        }
    }

    public abstract T onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(T holder, int position);

    /**
     * Item ids are just positions, so an item's id changes when it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
