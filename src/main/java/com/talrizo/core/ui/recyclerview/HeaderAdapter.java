/*
 * Wraps another RecyclerView adapter, adding one header row at position 0 and one footer row at
 * the last position, and shifts each inner position by one. Every created holder is wrapped in a
 * DecoratedViewHolder, which onBindViewHolder unwraps before handing it to the inner adapter. When
 * the inner adapter is a ViewHolderAdapter, its click and long-click listeners are attached to
 * each bound inner row.
 */
package com.talrizo.core.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;

class HeaderAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {

	androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder> innerAdapter;
	
	ViewGroup headerView;
	ViewHolder headerHolder;

	ViewGroup footerView;
	ViewHolder footerHolder;

	/**
	 * Fixed view types for the two extra rows. The inner adapter must not use these values, or its
	 * rows would receive the header or footer holder.
	 */
	final int headerType = 1073741722;
	final int footerType = 1073741721;
    boolean decorated;

	public HeaderAdapter(androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder> innerAdapter, ViewGroup headerView, ViewGroup footerView, boolean decorated) {
		this.innerAdapter = innerAdapter;
		this.headerView = headerView;
		this.footerView = footerView;
        this.decorated = decorated;
	}
	
	/**
	 * Builds the header holder once and reuses it. The view is first detached from any former
	 * parent, since an Android view can have only one parent.
	 */
	private ViewHolder getHeaderHolder(ViewGroup parent) {
		if (this.headerHolder == null) {
			this.headerHolder = new ViewHolder(this.headerView) {
			};
		}
		if (this.headerView.getParent() != null) {
			((ViewGroup) this.headerView.getParent()).removeView(this.headerView);
		}
		return this.headerHolder;
	}

	private ViewHolder getFooterHolder(ViewGroup parent) {
		if (this.footerHolder == null) {
			this.footerHolder = new ViewHolder(this.footerView) {
			};
		}
		if (this.footerView.getParent() != null) {
			((ViewGroup) this.footerView.getParent()).removeView(this.footerView);
		}
		return this.footerHolder;
	}

	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // In layout-editor mode a blank View is used for inner rows, so the inner adapter is not
        // called.
        ViewHolder holder = viewType == this.headerType ? getHeaderHolder(parent): viewType == this.footerType? getFooterHolder(parent) : (parent.isInEditMode())? new ViewHolder(new View(parent.getContext())): this.innerAdapter.onCreateViewHolder(parent, viewType);
        return new DecoratedViewHolder<ViewHolder>(holder, this.decorated);
	}

	@Override
	public int getItemCount() {
		// For example, 3 inner items give a count of 5, with the footer at position 4. A null
		// inner adapter gives 2, so only the header and footer exist and the inner adapter is
		// never asked for a view type.
		return (this.innerAdapter != null? this.innerAdapter.getItemCount(): 0) + 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return this.headerType;
		if (position == getItemCount() - 1)
			return this.footerType;
		return this.innerAdapter.getItemViewType(position - 1);
	}

	@Override
	public void onBindViewHolder(final androidx.recyclerview.widget.RecyclerView.ViewHolder holder, final int position) {
		if (position == 0 || position == getItemCount() - 1)
			return;
		// Listeners are set again on every bind and capture this row's inner position, so a reused
		// holder reports the row it currently shows.
		final int itemPosition = position - 1;
		ViewHolder h = holder instanceof DecoratedViewHolder ? ((DecoratedViewHolder<ViewHolder>) holder).holder : (ViewHolder) holder;
		
		if(this.innerAdapter instanceof ViewHolderAdapter) {
			final ViewHolderAdapter<ViewHolder> viewHolderAdapter = (ViewHolderAdapter<ViewHolder>) this.innerAdapter;
			if(viewHolderAdapter.itemClickListener!=null) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewHolderAdapter.itemClickListener.onItemClicked(itemPosition, viewHolderAdapter.getItem(itemPosition), holder.itemView);
					}
				});	
			}
			
			if(viewHolderAdapter.itemLongClickListener!=null) {
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return viewHolderAdapter.itemLongClickListener.onItemLongClicked(itemPosition, viewHolderAdapter.getItem(itemPosition), holder.itemView);
					}
				});
			}
		}
		this.innerAdapter.onBindViewHolder(h, itemPosition);
	}

	@Override
	public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

}
