/*
 * List view on PullToRefreshImpl whose constructors turn pull-to-refresh off and strip selector,
 * divider and edge glow. A default header and refresh listener are installed once, on attach or
 * when an adapter is set, and that listener forwards refreshes to the listener given by
 * setPullToRefreshSimpleListener. smoothScrollToPositionFixed schedules a task that keeps
 * scrolling until the target row is fully on screen, and any touch cancels it.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;

public class ListView extends PullToRefreshImpl {

	/**
	 * The installed default listener; being non-null also marks the header as set up.
	 */
	private PullRefreshListener refreshListener2;

	private SimpleRefreshListener simpleRefreshListener;

	public interface SimpleRefreshListener {
		public void onRefresh();
	}

	/** The refresh listener under the name some screens give it. */
	public interface PullToRefreshSimpleListener extends SimpleRefreshListener {
	}

	/**
	 * The scroll task currently scheduled, if any; a newer call or a touch sets its cancelled
	 * flag.
	 */
	ScrollToPositionTask pendingScroll;

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ListView(Context context) {
		super(context);
		init(context, null);
	}

	private int dipToPx(int dip) {
		// Rounds to the nearest pixel: 50 dip at density 2.75 gives 137.5 + 0.5 = 138.
		return (int) (getContext().getResources().getDisplayMetrics().density * dip + 0.5f);
	}

	private void init(Context context, AttributeSet attrs) {
		// The overridden setter sets the touch scale to 4, and the next line sets it back to 2.
		setPullToRefreshEnable(false);
		disableEdgeGlow();
		setOverscrollHeaderTouchScale(2);

		setCacheColorHint(Color.TRANSPARENT);
		setDrawSelectorOnTop(false);
		setSelector(new ColorDrawable(0));
		setDivider(new ColorDrawable(0));
		setDividerHeight(0);
	}

	class DefaultRefreshHeader extends LinearLayout {

		ProgressBar progressBar;
		TextView label;

		public DefaultRefreshHeader(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);

			int pbSize = dipToPx(16);
			// The gap is an eighth of the bar size: 32 px at density 2 gives 4 px, used as the
			// bar's right margin and the label padding.
			int pbPading = pbSize >> 3;
			progressBar = new ProgressBar(context);
			progressBar.setMinimumWidth(pbSize);
			progressBar.setMinimumHeight(pbSize);
			progressBar.setVisibility(View.GONE);
			LinearLayout.LayoutParams pbLayout = new LinearLayout.LayoutParams(pbSize, pbSize);
			pbLayout.rightMargin = pbPading;
			addView(progressBar, pbLayout);

			label = new TextView(context);
			label.setTextColor(Color.argb(153, 58, 60, 72));
			label.setTextSize(14);
			label.setGravity(Gravity.CENTER);
			label.setPadding(pbPading, pbPading, pbPading, pbPading);
			addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

	}

	class DefaultRefreshListener implements PullRefreshListener {

		private DefaultRefreshHeader header;
		private int headerHeight;

		DefaultRefreshListener(DefaultRefreshHeader header) {
			this.header = header;

			// 50 dp is what getRefreshHeight reports, matching the 50 dp header content height set
			// in ensureRefreshHeader.
			headerHeight = dipToPx(50);
		}

		@Override
		public int getRefreshHeight() {
			return headerHeight;
		}

		@Override
		public void onRefresh() {
			if (simpleRefreshListener != null) {
				simpleRefreshListener.onRefresh();
			}
		}

		@Override
		public void updateRefreshHeader(HeaderImpl header, final int headerHeight, final boolean isRefreshing, final boolean isFinished) {

			// The update runs through post, so it happens on the UI thread after this call
			// returns; inside, header means the DefaultRefreshHeader field, while headerHeight is
			// the parameter, the current height, not the field.
			ListView.this.post(new Runnable() {
				@Override
				public void run() {
					// Finished without refreshing hides the header but keeps its space; refreshing
					// shows the spinner and a loading label; otherwise the label depends on
					// whether the current height has reached getRefreshHeight().
					if (isFinished && !isRefreshing) {
						DefaultRefreshListener.this.header.setVisibility(View.INVISIBLE);
					} else {
						DefaultRefreshListener.this.header.setVisibility(View.VISIBLE);
						if (isRefreshing) {
							DefaultRefreshListener.this.header.progressBar.setVisibility(View.VISIBLE);
							DefaultRefreshListener.this.header.label.setText("正在加载...");
							DefaultRefreshListener.this.header.label.requestLayout();
						} else {
							DefaultRefreshListener.this.header.progressBar.setVisibility(View.GONE);
							if (headerHeight >= getRefreshHeight()) {
								DefaultRefreshListener.this.header.label.setText("松手刷新");
							} else {
								DefaultRefreshListener.this.header.label.setText("下拉刷新");
							}
						}
					}
				}

			});

		}

	}

	private void ensureRefreshHeader() {

		if (isInEditMode()) {
			return;
		}

		// Called from both attach and setAdapter, so the header exists before the first adapter is
		// set; the null check keeps it to one install.
		if (refreshListener2 == null) {

			DefaultRefreshHeader header = new DefaultRefreshHeader(getContext());
			headerView.setContent(header,
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM),
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipToPx(50)));

			this.setPullToRefreshListener(refreshListener2 = new DefaultRefreshListener(header));

		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch stops the pending scroll task, so it no longer moves the list after the user
		// takes over.
		if (pendingScroll != null) {
			pendingScroll.cancelled = true;
			pendingScroll = null;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ensureRefreshHeader();
	}

	public void disableEdgeGlow() {
		if (isInEditMode()) {
			return;
		}
		try {
			// Through reflection, swaps the drawables of the private edge glow objects for
			// transparent ones; if any field is absent the exception is swallowed and the glow
			// stays.
			Class<?> absListViewClass = Class.forName(AbsListView.class.getName());
			Field edgeGlowTopField = absListViewClass.getDeclaredField("mEdgeGlowTop");
			Field edgeGlowBottomField = absListViewClass.getDeclaredField("mEdgeGlowBottom");
			edgeGlowTopField.setAccessible(true);
			edgeGlowBottomField.setAccessible(true);
			Object edgeGlowTop = edgeGlowTopField.get(this);
			Object edgeGlowBottom = edgeGlowBottomField.get(this);

			Class<?> edgeGlowClass = Class.forName(edgeGlowTop.getClass().getName());
			Field glowDrawableField = edgeGlowClass.getDeclaredField("mGlow");
			glowDrawableField.setAccessible(true);
			glowDrawableField.set(edgeGlowTop, new ColorDrawable(0));
			glowDrawableField.set(edgeGlowBottom, new ColorDrawable(0));

			Field edgeGlowDrawableField = edgeGlowClass.getDeclaredField("mEdge");
			edgeGlowDrawableField.setAccessible(true);
			edgeGlowDrawableField.set(edgeGlowTop, new ColorDrawable(0));
			edgeGlowDrawableField.set(edgeGlowBottom, new ColorDrawable(0));
		} catch (Exception e) {
		}
	}

	@Override
	public void setPullToRefreshEnable(boolean pullToRefreshEnable) {
		super.setPullToRefreshEnable(pullToRefreshEnable);
		// Touch scale is 2 while pull-to-refresh is on and 4 while it is off.
		setOverscrollHeaderTouchScale(pullToRefreshEnable ? 2 : 4);
	}

	public void setPullToRefreshSimpleListener(SimpleRefreshListener listener) {
		this.simpleRefreshListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		ensureRefreshHeader();
		super.setAdapter(adapter);
	}

	class ScrollToPositionTask implements Runnable {
		int position;
		boolean cancelled;
		int retryCount = 2;

		@Override
		public void run() {
			ListAdapter adapter = ListView.this.getAdapter();
			// Stops when cancelled, out of retries, without an adapter, or when the position
			// exceeds the item count.
			if (cancelled || retryCount <= 0 || adapter == null || position > adapter.getCount()) {
				return;
			}
			int firstPosition = getFirstVisiblePosition();
			int lastPosition = getLastVisiblePosition();
			// A fully visible target ends the task; a partly clipped one uses a retry, while an
			// off-screen target scrolls again without using one, so with retryCount 2 at most two
			// corrective scrolls follow once it is on screen.
			if (position >= firstPosition && position <= lastPosition) {
				View itemView = getChildAt(position - firstPosition);
				if (itemView.getTop() >= 0 && itemView.getBottom() <= getHeight()) {
					return;
				}
				retryCount--;
			}
			// Scrolls the target to the top over 250 ms and checks again after the same delay.
			smoothScrollToPositionFromTop(position, 0, 250);
			postDelayed(this, 250);
		}
	}

	public void smoothScrollToPositionFixed(final int position) {
		// The old task stays queued; its cancelled flag makes its next run return at once.
		if (pendingScroll != null) {
			pendingScroll.cancelled = true;
		}

		pendingScroll = new ScrollToPositionTask();
		pendingScroll.position = position;
		postDelayed(pendingScroll, 250);
	}

}
