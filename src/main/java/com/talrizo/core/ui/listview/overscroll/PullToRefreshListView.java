/*
 * Sets up a list view with pull-to-refresh. The constructors give it a transparent selector,
 * divider and cache hint, a divider height of zero and a touch scale of 2. The refresh header is
 * built only when the view is first attached to a window or first gets an adapter. The header is
 * placed at the bottom of a frame and given a 50 dp tall linear slot. It is then wrapped in a
 * HeaderRefreshListener, which is registered with the base class. Turning pull-to-refresh off
 * raises the touch scale from 2 to 4.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Provides a simple ListView implementation with generic pull to refresh functionality.
 */
public class PullToRefreshListView extends PullToRefreshImpl {

    /** The refresh listener under the name some screens give it. */
    public interface IPullToRefreshSimpleListener extends PullToRefreshSimpleListener {
    }

    /**
     * Set only by initHeader, and a non-null value there is what stops the header from being built
     * a second time.
     */
    private PullToRefreshListener refreshListener;

    PullToRefreshSimpleListener simpleListener;
    
    public PullToRefreshListView(Context context) {
        super(context);
        initDefaults(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults(context);
    }
    private void initHeader() {
        // Called from both onAttachedToWindow and setAdapter, so the null check lets whichever
        // runs first do the work. It is skipped in the layout editor preview.
        if (!isInEditMode() && refreshListener == null) {
            PullToRefreshHeader header = new PullToRefreshHeader(this, getContext());
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            // At density 2.0, dpToPx(50) gives (int)(100 + 0.5) = 100 pixels for the header slot.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 
                    dpToPx(50));

            PullToRefreshListener.attachHeader(header, frameLayoutParams, layoutParams);
            refreshListener = new HeaderRefreshListener(this, header);
            setPullToRefreshListener(refreshListener);
        }
    }
    
    private void initDefaults(Context context) {
        setOverscrollHeaderTouchScale(2.0f);
        setCacheColorHint(Color.TRANSPARENT);
        setDrawSelectorOnTop(false);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);
    }
    
    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. For example, 3
     * dp at density 2.625 is 7.875, plus 0.5 gives 8.375, which truncates to 8.
     */
    final int dpToPx(int dps) {
    	return (int) (getContext().getResources().getDisplayMetrics().density * dps+0.5f);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initHeader();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Builds the header before the adapter is installed, even when the adapter is set before
        // the view is attached.
        initHeader();
        super.setAdapter(adapter);
    }
    
    @Override
	public void setPullToRefreshEnable(boolean enable) {
    	super.setPullToRefreshEnable(enable);
    	// Only the touch scale changes here; 2.0 matches the default set in initDefaults.
    	if(enable){
    		setOverscrollHeaderTouchScale(2.0f);
    	}else{
    		setOverscrollHeaderTouchScale(4.0f);
    	}
	}

	public void setPullToRefreshSimpleListener(PullToRefreshSimpleListener simpleListener) {
		this.simpleListener = simpleListener;
	}
}
