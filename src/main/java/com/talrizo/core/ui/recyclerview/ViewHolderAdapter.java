/*
 * Base adapter for this recycler view package. Subclasses supply getCount and getItem,
 * getItemCount is fixed to return getCount, and HeaderAdapter reads the stored click listeners
 * when it binds rows.
 */
package com.talrizo.core.ui.recyclerview;

import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.OnItemLongClickedListener;

public abstract class ViewHolderAdapter<T extends com.talrizo.core.ui.recyclerview.ViewHolder> extends androidx.recyclerview.widget.RecyclerView.Adapter<T> implements RecyclerViewImpl.DataObserver {

	protected OnItemClickListener itemClickListener;
	protected OnItemLongClickedListener itemLongClickListener;
	boolean stableIds = false;

    public ViewHolderAdapter() {
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
	
	public void setItemLongClickListener(OnItemLongClickedListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }
	
	public abstract int getCount();

	public abstract Object getItem(int position);

    @Override
    public final int getItemCount() {
        return getCount();
    }
    
    /**
     * Empty DataObserver hooks that subclasses may override.
     */
    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        
    }

	@Override
	public void onDataSetChanged() {
		
	}
	
	public void notifyDataChanged() {
		// The notification is handed to MainThreadUtil.post instead of being run inline.
		MainThreadUtil.post(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Does nothing here; ViewHolderSectionAdapter overrides it to rebuild its position map.
	 */
	protected void rebuild() {

	}
}
