/*
 * Draws a copy of the current section's header on top of the rows, so that it stays pinned while
 * its section scrolls and is pushed up as the next section's header row arrives. On each scroll
 * callback, onScroll finds the first visible row whose bottom passes headerStaticTop. It asks the
 * PinnedSectionAdapter for that section's header view, lays the view out and computes
 * headerOffset. dispatchDraw then paints that view clipped to a band starting at headerStaticTop,
 * and dispatchTouchEvent sends gestures that begin in that band to the header instead of the list.
 * The nested click listener turns flat list positions into a section and a position within it.
 */
package com.talrizo.core.ui.listview.pinnedheader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.util.ViewUtil;

public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * View type of the header now held; when the next section's type differs, the old view is not
     * offered for reuse in onScroll.
     */
    private int headerViewType = 0;
    private View pinnedHeaderView;
    private PinnedSectionAdapter pinAdapter;
    private boolean pinHeaders = true;

    /**
     * Vertical translation used when drawing the header; it equals headerStaticTop, or less while
     * the next section's header row pushes it up.
     */
    private float headerOffset;
    /**
     * Pixel y where the pinned header rests; zero or below disables the static-top checks in
     * onScroll.
     */
    private float headerStaticTop;

    /**
     * Section the pinned view was last laid out for, compared in getSectionHeaderView to decide
     * whether a fresh layout is needed.
     */
    private int headerSection = 0;

    public PinnedHeaderListView(Context context) {
        super(context);
        // In a layout editor preview init is skipped, so no scroll listener is attached there.
        if (isInEditMode()) {
            return;
        }
        init(context, null);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        init(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            return;
        }
        init(context, attrs);
    }

    /**
     * Measures and lays out only when the child has requested layout. Width is the list's measured
     * width with the mode saved in onMeasure. Height is exact when the layout params give a
     * positive height, otherwise unspecified so the view takes its natural height. The view is
     * laid out at the origin, and dispatchDraw moves it into place with a translate.
     */
    private void ensurePinnedHeaderLayout(View child) {
        if (child.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMeasureMode);
            int heightSpec = 0;
            ViewGroup.LayoutParams lps = child.getLayoutParams();
            if (lps != null && lps.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lps.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(widthSpec, heightSpec);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @SuppressLint("NewApi")
    private View getSectionHeaderView(int section, View oldView) {
        // A layout is forced when the section changes or no view is reused. A refilled view for
        // the same section is left to the isLayoutRequested check.
        boolean shouldLayout = section != headerSection || oldView == null;
        View view = pinAdapter.getSectionHeaderView(section, oldView, this, true);
        if(shouldLayout){
            ensurePinnedHeaderLayout(view);
            headerSection = section;
        }
        return view;
    }

    private void init(Context context, AttributeSet attrs) {
        setPullToRefreshEnable(false);

        // The list registers itself as its scroll listener, so every scroll callback recomputes
        // the pinned header in onScroll.
        super.setOnScrollListener(this);
        viewConfiguration = ViewConfiguration.get(getContext());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try{
            // Exceptions while drawing the rows are discarded, so the pinned header is still
            // painted after them.
            super.dispatchDraw(canvas);
        }catch(Exception e){
        }
        if (isInEditMode()) {
            return;
        }
        if (pinAdapter != null && pinHeaders && pinnedHeaderView != null) {
            try {
                // The clip limits drawing to the band from headerStaticTop down by one header
                // height. When the header is pushed up, the part above the band is cut off.
                // Example: static top 50, height 40, offset 30 → drawn from 30 to 70, visible only
                // from 50 to 70.
                int saveCount = canvas.save();
                canvas.clipRect(0, headerStaticTop, getWidth(), headerStaticTop + pinnedHeaderView.getMeasuredHeight());
                canvas.translate(0, headerOffset);
                pinnedHeaderView.draw(canvas);
                canvas.restoreToCount(saveCount);
            } catch (Exception e) {
            }
        }
    }

    /**
     * lastTouchY is updated on every event, lastTouchTime on each down; touchInHeader is decided
     * on the down and held for the rest of the gesture.
     */
    float lastTouchY;

    long lastTouchTime;
    boolean touchInHeader;
    private ViewConfiguration viewConfiguration;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isInEditMode()) {
            return false;
        }
        if (pinnedHeaderView != null) {

            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {

                lastTouchTime = System.currentTimeMillis();
                // A down counts as inside the header when its y lies between headerStaticTop and
                // headerOffset plus the header height.
                touchInHeader = ev.getY() >= headerStaticTop && ev.getY() <= headerOffset + pinnedHeaderView.getHeight();

                // A copy shifted by -headerOffset puts the touch in the header's own coordinates,
                // since it was laid out at the origin; the original event is left unchanged for
                // the list.
                MotionEvent newEvent = MotionEvent.obtain(ev);
                newEvent.setLocation(newEvent.getX(), newEvent.getY() - headerOffset);
                pinnedHeaderView.dispatchTouchEvent(newEvent);
            } else if (touchInHeader) {

                MotionEvent newEvent = MotionEvent.obtain(ev);
                newEvent.setLocation(newEvent.getX(), newEvent.getY() - headerOffset);
                pinnedHeaderView.dispatchTouchEvent(newEvent);
            }

            // The header is only painted from dispatchDraw, so the list redraws to show the
            // header's state changes.
            if (touchInHeader) {
                postInvalidate();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // With no pinned header, each new gesture clears the flag so the list receives it.
            touchInHeader = false;
        }

        lastTouchY = ev.getY();
        // A gesture that started in the header is consumed here and never reaches the rows
        // beneath.
        if (touchInHeader) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    private int widthMeasureMode;
    private int heightMeasureMode;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (isInEditMode()) {
            return;
        }
        // Modes are kept so that ensurePinnedHeaderLayout can build the header's width spec.
        widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (isInEditMode()) {
            return;
        }

        // Parent scroll handling runs before the checks below, so their early returns don't skip
        // it.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // With no adapter, no items or pinning off, nothing is drawn and the offset goes back to
        // the static top.
        if (pinAdapter == null || pinAdapter.getCount() == 0 || !pinHeaders) {
            pinnedHeaderView = null;
            headerOffset = headerStaticTop;
            return;
        }

        // 列表头部可见时，没有静态顶部或列表头部伸出静态顶部以下，则不显示固定头部
        if (firstVisibleItem < getHeaderViewsCount()) {
            // While list header rows are visible, a static top of zero or less hides the pinned
            // header.
            if (!(headerStaticTop > 0)) {
                pinnedHeaderView = null;
                headerOffset = headerStaticTop;
                return;
            }
            // Only rows that are both visible and list headers are checked; if any of their
            // bottoms reaches headerStaticTop, no pinned header is shown.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount && i < getHeaderViewsCount(); i++) {
                View headerView = getChildAt(i - firstVisibleItem);
                float bottom = headerView.getBottom();
                if (bottom >= headerStaticTop) {
                    pinnedHeaderView = null;
                    headerOffset = headerStaticTop;
                    return;
                }
            }
        }

        // 取第一个底部低于静态顶部的项作为当前分组的位置
        int headerPosition = firstVisibleItem;
        // Example: static top 100, visible children with bottoms 60 and 140 → headerPosition
        // becomes firstVisibleItem + 1. With a static top of zero the first visible item is used.
        if(headerStaticTop > 0){
            for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++){
                int headerBottom = getChildAt(i - firstVisibleItem).getBottom();
                if(headerBottom > headerStaticTop){
                    headerPosition = i;
                    break;
                }
            }
        }

        int newHeaderSection = pinAdapter.getSectionForPosition(headerPosition, this, true);
        int newHeaderViewType = pinAdapter.getSectionHeaderViewType(newHeaderSection);

        // The current view is offered for reuse only when the new section's header has the same
        // view type.
        pinnedHeaderView = getSectionHeaderView(newHeaderSection, headerViewType == newHeaderViewType ? pinnedHeaderView : null);
        // Called again because a reused view may have requested a new layout after being refilled
        // by the adapter.
        ensurePinnedHeaderLayout(pinnedHeaderView);
        headerViewType = newHeaderViewType;
        headerOffset = headerStaticTop;

        // Only the first visible section-header row matters; the loop stops there whether or not
        // it moves the offset.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            if (pinAdapter.isSectionHeader(i, this, true)) {
                View header = getChildAt(i - firstVisibleItem);
                float headerTop = header.getTop();
                float pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();

                // When that row's top lies within one header height below the static top, the
                // pinned header is pushed up so its bottom meets that top. Example: static top 0,
                // height 40, row top 25 → offset -15.
                if (headerTop <= pinnedHeaderHeight + headerStaticTop && headerTop >= headerStaticTop) {
                    headerOffset = headerTop - pinnedHeaderHeight;
                }
                break;
            }
        }

        invalidate();
    }

    public void setHeaderStaticTop(float headerStaticDp) {
        // Converts dp to pixels through ViewUtil; the value takes effect on the next onScroll.
        headerStaticTop = ViewUtil.dipToPx(getContext(), headerStaticDp);
    }

    public void setHeaderStaticTopPx(float headerStaticTopPx) {
        headerStaticTop = headerStaticTopPx;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    /**
     * Clears the pinned view so a header from the previous adapter isn't drawn before the next
     * scroll.
     */
    public void setPinAdapter(SectionedBaseAdapter adapter) {
        pinnedHeaderView = null;
        this.pinAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setPinHeaders(boolean doPinHeaders) {
        pinHeaders = doPinHeaders;
    }

    @Deprecated
    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedHeaderView = null;
        // An adapter implementing PinnedSectionAdapter goes through setPinAdapter and is cast to
        // SectionedBaseAdapter, so it must extend that class.
        if (adapter instanceof PinnedHeaderListView.PinnedSectionAdapter) {
            this.pinAdapter = (PinnedHeaderListView.PinnedSectionAdapter) adapter;
            setPinAdapter((SectionedBaseAdapter) adapter);
        } else {
            try {
                super.setAdapter(adapter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Converts the flat position from AdapterView into section terms and calls one of the two
     * abstract callbacks.
     */
    public abstract static class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            int itemPosition = position;

            SectionedBaseAdapter adapter;
            // With header or footer views the adapter comes wrapped in HeaderViewListAdapter and
            // is unwrapped first. The class must match exactly, so a subclass of the wrapper takes
            // the other branch.
            if (adapterView.getAdapter().getClass().equals(HeaderViewListAdapter.class)) {
                adapter = (SectionedBaseAdapter) ((HeaderViewListAdapter) adapterView.getAdapter()).getWrappedAdapter();
            } else {
                adapter = (SectionedBaseAdapter) adapterView.getAdapter();
            }

            // The ListView type here is the overscroll ListView imported above; other adapter
            // views pass null.
            int section = adapter.getSectionForPosition(itemPosition, adapterView instanceof ListView ? (ListView) adapterView : null, true);
            int is = adapter.getPositionInSectionForPosition(itemPosition, adapterView instanceof ListView ? (ListView) adapterView : null, true);

            // A position-in-section of -1 marks a section header row, which is reported through
            // onSectionClick.
            if (is == -1) {
                onSectionClick(adapterView, view, section, id);
            } else {
                onItemClick(adapterView, view, section, is, id);
            }
        }
    }

    /**
     * Interface the list uses to map rows to sections, fetch header views and spot header rows.
     * getSectionForPosition and isSectionHeader receive list positions from onScroll, whatever
     * their parameter names say.
     */
    public static interface PinnedSectionAdapter {

        int getCount();

        int getSectionForPosition(int section, ListView listView, boolean ignoreExt);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent, boolean ignoreExt);

        boolean isSectionHeader(int section, ListView listView, boolean ignoreExt);

        int getSectionHeaderViewType(int section);

    }
}
