/*
 * Draws a horizontally scrolling line chart in which item 0 sits at an anchor X and higher indices
 * lie further left, reached by scrolling to negative X. onDraw steps across the visible width one
 * slot at a time. It joins adapter points scaled by region 0 into a line and a filled area, then
 * draws dots and labels that shrink with distance from the anchor. Drags and flings keep scrollX
 * within [-(itemWidth*(count-1)), 0]. When the scroller stops and no finger is down, snapToItem
 * aligns the item nearest the anchor and posts a stop callback. Snapping relies on currentIndex,
 * currentX and settled, which are set by onDraw, so a frame must be drawn before a snap has any
 * effect.
 */
package com.talrizo.core.ui.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.talrizo.core.R;
import com.talrizo.core.util.ViewUtil;

import java.util.LinkedList;
import java.util.List;

public class ChartViewFromEnd3 extends View implements GestureDetector.OnGestureListener {
	/**
	 * In the layout editor this yields 100 random sample points; at run time it reports zero
	 * items, so nothing is drawn until setAdapter is called.
	 */
	ChartDataAdapter adapter = new ChartDataAdapter() {

		@Override
		public int getItemCount() {
			return isInEditMode()?100:0;
		}

		@Override
		public ChartPoint getPointAtIndex(int index) {
			ChartPoint p = new ChartPoint();
			p.primaryValue = (float)(Math.random() * 5 + 120);
			p.value = (float)(Math.random() * 1 + 30);
			p.label = "" + index;
			return p;
		}

	};
	/**
	 * Index of the item whose slot lay within half an itemWidth of the anchor in the last onDraw.
	 */
	int currentIndex;
	/**
	 * Content-space X of the current item; snapToItem scrolls this position to the anchor.
	 */
	float currentX;
	Scroller scroller;
	GestureDetector gestureDetector;
	/**
	 * Screen X at which the current item rests; computed once in onDraw while it is not positive.
	 */
	int anchorOffset;
	int itemWidth;
	Paint linePaint;
	Paint textPaint;
	Drawable dotDrawable;
	Path fillPath = new Path();
	Path linePath = new Path();
	Drawable fadeDrawable;
	int dotSize;
	int startColor = 0xffffffff;
	int endColor = 0xffffffff;
	int itemMinHeight;
	int viewHeight, viewWidth;
	/**
	 * Item count cached by onDraw and used for range checks by isIndexAvaliable and both
	 * notifiers.
	 */
	int itemCount;
	public static class AnchorCalculator{
		/**
		 * The default anchor is the view's horizontal centre, e.g. width 1080 gives 540.
		 */
		protected int getAnchorOffset(int viewWidth) {
			return viewWidth >> 1;
		}
	}
	AnchorCalculator anchorCalculator = new AnchorCalculator();
	/**
	 * True from onDown until a fling, tap-up, up or cancel; while set, no snap happens and stop
	 * callbacks are skipped.
	 */
	boolean touching;
	/**
	 * Set at the end of each full onDraw and cleared by smoothScrollToPosition, so snapping waits
	 * until currentX reflects a drawn frame.
	 */
	boolean settled;

	OnChartScrollListener scrollListener;
	/**
	 * Height of the label band at the bottom; init replaces this default with 30dp.
	 */
	int textHeight = 40;
	int textGapExtra = 0;
	View textIndicatorView;
	/**
	 * Points placed in the last onDraw, used for tap hit testing; a point can appear twice, once
	 * as a neighbour and once in its own slot.
	 */
	List<ChartPoint> points = new LinkedList<>();
	public ChartViewFromEnd3(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public ChartViewFromEnd3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ChartViewFromEnd3(Context context) {
		super(context);
		init(context, null);
	}

	// Scrolls so that the current item lines up with the anchor, then reports the stop.
	private void snapToItem() {
		// Until a frame has been drawn after smoothScrollToPosition, currentX is stale, so nothing
		// is done.
		if(!settled) return;

		int anchorScreenX = getScrollX() + anchorOffset;
		float dstAnchorScreenX = currentX;
		// Example: scrollX -170 and anchor 540 put the anchor at content X 370; with currentX 400,
		// dx is 30 and the view scrolls to -140.
		int dx = ((int)(dstAnchorScreenX - anchorScreenX));

		if(dx != 0) {
			scroller.startScroll(getScrollX(), 0, dx, 0, 1000);
			ViewCompat.postInvalidateOnAnimation(this);
			removeCallbacks(scrollStopNotifier);
		}
		// The stop callback is posted on every call, but an older pending one is removed only when
		// a new scroll starts.
		post(scrollStopNotifier);
	}

	private void drawDesc(Canvas canvas, String desc, float anchorX) {
		String[] lines = desc != null ? desc.split("\n") : null;
		if(lines != null && lines.length > 0) {
			float lineHeight = (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
			float pad = (textHeight - textGapExtra - lines.length * lineHeight) / ( (float)lines.length + 1 );

			for(int i = 0 ; i < lines.length ; i ++ ) {
				canvas.drawText(lines[i], anchorX, viewHeight - (lines.length - i) * pad - (lines.length - 1 - i) *lineHeight - textPaint.getFontMetrics().descent, textPaint);
			}
		}
	}

	private void drawTextIndicator(Canvas canvas, ChartPoint p, int index, float itemX, float itemY) {

		// For the current item with a listener set, the inflated indicator view is drawn above the
		// dot; the listener returns true when its text changed size and a remeasure is needed.
		if(index == currentIndex && textIndicatorListener != null) {
			boolean needLayout = textIndicatorListener.onChartViewTextIndicatorUpdate(this, (TextView)textIndicatorView.findViewById(R.id.text), (TextView)textIndicatorView.findViewById(R.id.unit), p, index);
			if(needLayout) {
				measureView(textIndicatorView);
			}
			if(textIndicatorView != null) {
				canvas.save();
				// The indicator's left edge is offset from the item by anchorOffset, and its
				// bottom sits two dotSize above the point.
				canvas.translate(itemX - anchorOffset, itemY - textIndicatorView.getHeight() - dotSize * 2);
				textIndicatorView.draw(canvas);
				canvas.restore();
			}
		}
		else {
			// Other items stack their description lines upward, ending just above the point, with
			// the same padding rule as drawDesc.
			String[] lines = p.description != null ? p.description.split("\n") : null;
			if(lines != null && lines.length > 0) {
				float lineHeight = (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent);
				float pad = (textHeight - textGapExtra - lines.length * lineHeight) / ( (float)lines.length + 1 );

				for(int i = 0 ; i < lines.length ; i ++ ) {
					canvas.drawText(lines[i], itemX, itemY - (lines.length - i) * pad - (lines.length - 1 - i) *lineHeight - textPaint.getFontMetrics().descent, textPaint);
				}
			}
		}
	}

	private boolean isIndexAvaliable(int i) {
		// Checks against the count cached in the last onDraw, not the adapter's current count.
		return i >= 0 && i < itemCount;
	}

	private void measureView(View view) {
		// The indicator is measured unconstrained and laid out at the origin so that draw(canvas)
		// has a size.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, its X is applied and another frame is requested; once it has
		// finished and no finger is down, the view snaps.
		if (this.scroller.computeScrollOffset()) {
			this.scrollTo(this.scroller.getCurrX(), 0);
			ViewCompat.postInvalidateOnAnimation(this);
		}
		else {
			if(!touching) {
				snapToItem();
			}
		}
	}

	public ChartDataAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public float getItemHeight() {
		// The vertical band for points excludes the bottom text band and both paddings.
		return this.viewHeight - this.textHeight - this.getPaddingTop() - this.getPaddingBottom();
	}

	public float getItemMaxY() {
		return this.getPaddingTop() + getItemHeight();
	}

	public float getItemMinY() {
		return this.getPaddingTop();
	}

	public float getItemYInView(ChartPoint point) {
		float value = point.value;

		float bottom = getItemMaxY();

		ChartRegion region = adapter.getRegion(0);
		float min = region.min;
		float max = region.max;

		// Values are mapped linearly from region 0 into the band, measured up from its bottom.
		// Example: band 200, itemMinHeight 20, dotSize 10, range 0 to 10, value 5 gives 170*0.5 =
		// 85 above the bottom. A range with min equal to max centres the point, and max below min
		// lifts it by itemMinHeight.
		float yOffsetInItem = max == min ? (((int)getItemHeight()) >> 1) : (max <= min ? itemMinHeight : (getItemHeight() - itemMinHeight - dotSize) * ( value - region.min) / (region.max - region.min));
		return bottom - yOffsetInItem;
	}

	public void init(Context context, AttributeSet attrs) {
		// If switching to a software layer throws, the view falls back to no layer type.
		try {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		catch (Throwable t) {
			this.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		// Styled attributes choose the fade and dot drawables, with defaults; the array is
		// recycled at the end of init.
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.app);

		this.itemMinHeight = ViewUtil.dipToPx(context, 7);
		this.textHeight = ViewUtil.dipToPx(context, 30);

		this.linePaint = new Paint();
		this.linePaint.setAntiAlias(true);
		this.linePaint.setDither(false);
		this.linePaint.setColor(0xFFFFFFFF);
		this.linePaint.setStyle(Paint.Style.STROKE);
		this.linePaint.setStrokeWidth(ViewUtil.dipToPx(context, 1));

		this.textPaint = new Paint();
		this.textPaint.setColor(0xFFFFFFFF);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		this.textPaint.setTextSize(ViewUtil.dipToPx(context, 10));
		this.textPaint.setAntiAlias(true);

		this.itemWidth = ViewUtil.dipToPx(this.getContext(), 80);

		this.fadeDrawable = getResources().getDrawable(ta.getResourceId(R.styleable.app_drawable, R.drawable.chart_fade_red));

		this.dotDrawable = getResources().getDrawable(ta.getResourceId(R.styleable.app_dotBitmap, R.drawable.chart_circle_2));
		if(this.dotDrawable instanceof BitmapDrawable && ((BitmapDrawable)this.dotDrawable).getBitmap() != null && getResources().getDisplayMetrics().density > 0) {
			// The bitmap width is divided by density, e.g. 24px at density 3 gives 8. That value
			// is used as a half-extent, so a dot at the anchor is twice as wide.
			this.dotSize = (int)(((BitmapDrawable)this.dotDrawable).getBitmap().getWidth() / getResources().getDisplayMetrics().density);
		}
		else {
			this.dotSize = ViewUtil.dipToPx(context, 3);
		}


		this.scroller = new Scroller(context);

		// Attaches the sample adapter only for editor previews.
		if(isInEditMode()) this.setAdapter(this.adapter);

		// Inflated with no parent; it is sized in onMeasure and by measureView when the listener
		// asks.
		textIndicatorView = LayoutInflater.from(context).inflate(R.layout.chart_text_indicator, null);
		ta.recycle();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		touching = true;
		// A new touch stops any fling or snap and cancels a pending stop callback; the parent may
		// still intercept until onScroll forbids it.
		this.scroller.abortAnimation();
		removeCallbacks(this.scrollStopNotifier);
		getParent().requestDisallowInterceptTouchEvent(false);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (this.adapter == null) return;

		// Rebuilt every frame so that tap hit testing sees only points placed in this draw.
		points.clear();

		viewWidth = this.getWidth();
		viewHeight = this.getHeight();

		itemCount = adapter.getItemCount();
		// Returning here also leaves settled unchanged, so an earlier snap target may still be
		// used.
		if(!adapter.hasValidRegions() || itemCount == 0) return;
		fillPath.reset();
		linePath.reset();
		int scrollX = getScrollX();

		// Computed only while not positive, so a later width change or a calculator set afterwards
		// has no effect.
		if(this.anchorOffset <= 0) this.anchorOffset = this.anchorCalculator.getAnchorOffset(viewWidth);

		// Items run leftwards from the anchor: index grows as the screen offset decreases.
		int borderOffset = -( this.itemWidth - ((this.anchorOffset - scrollX) % this.itemWidth) );
		// Example: anchor 540, scrollX -170, itemWidth 240 give (710 % 240) = 230 and borderOffset
		// -10, a slot whose content X of -180 is exactly item 3's position.
		int offset = borderOffset;
		Float left = null;
		Float right = null;
		// Slots run left to right, so the index falls by one per step and the division below is
		// exact.
		while(offset <= viewWidth) {
			int absoluteOffset = offset + scrollX;
			int i = - (absoluteOffset - anchorOffset) / itemWidth;
			if (isIndexAvaliable(i)) {

				float screenX = absoluteOffset;
				float itemRegionLeft = anchorOffset - itemWidth / 2;
				float itemRegionRight = anchorOffset + itemWidth / 2;
				// The current item is the one whose slot lies strictly inside half an itemWidth
				// either side of the anchor on screen.
				boolean hitItem = offset > itemRegionLeft && offset < itemRegionRight;

				if(hitItem) {
					// The position callback is posted only when the index actually changes.
					if(this.currentIndex != i) {
						this.post(scrollPositionNotifier);
					}
					this.currentIndex = i;
					this.currentX = screenX;
				}


				ChartPoint p0 = adapter.getPoint(i);
				if (p0 != null) {
					this.points.add(p0);
					float y0 = getItemYInView(p0);
					p0.screenX = screenX;
					p0.screenY = y0;
					if (!p0.missing) {
						// The first drawable point starts both paths; left keeps its X for closing
						// the fill.
						if(left == null) {
							fillPath.moveTo(screenX, y0);
							linePath.moveTo(screenX, y0);
							left = screenX;
						}

						// Each step adds a vertex at neighbour i-1, one slot to the right, only if
						// that neighbour is present and not missing. No neighbour at all, as past
						// item 0, ends the pass.
						ChartPoint p1 = isIndexAvaliable(i-1) ? adapter.getPoint(i - 1) : null;
						if (p1 != null) {
							if (!p1.missing) {
								// Rightmost vertex so far; the fill drops from here to the view
								// bottom.
								right = screenX + this.itemWidth;
								float screenNextX = absoluteOffset + this.itemWidth;
								float y1 = getItemYInView(p1);
								linePath.lineTo(screenNextX, y1);
								fillPath.lineTo(screenNextX, y1);
								this.points.add(p1);
								p1.screenX = screenNextX;
								p1.screenY = y1;
							}
						} else {
							break;
						}


					}

				}
			}
			offset += itemWidth;
		}
		if(left != null && right != null) {
			fillPath.lineTo(right, getHeight());
			fillPath.lineTo(left, getHeight());
			fillPath.close();
			// The clip is applied in content coordinates, and the translate then keeps the fade
			// drawable aligned with the visible screen rather than scrolling with the content.
			canvas.save();canvas.clipPath(fillPath);canvas.translate(scrollX, 0);
			fadeDrawable.setBounds(0, 0, getWidth(), getHeight());
			fadeDrawable.draw(canvas);
			canvas.restore();
		}
		if(left != null && right != null) {
			canvas.drawPath(linePath, this.linePaint);

		}

		// Second pass draws dots and text on top of the line and fill.
		offset = borderOffset;
		while(offset <= viewWidth) {
			int absoluteOffset = offset + scrollX;
			int i = - (absoluteOffset - anchorOffset) / itemWidth;
			if (isIndexAvaliable(i)) {
				ChartPoint p0 = adapter.getPoint(i);
				float x0 = absoluteOffset;
				float y0 = getItemYInView(p0);

				if (!p0.missing) {
					// Dots and labels shrink and fade with distance from the anchor.
					float dOffX = offset - anchorOffset;
					// Example: itemWidth 240 and a dot 60px from the anchor give scale 0.25, so d2
					// = 0.75*dotSize; at one slot or more away, d2 is 0 and the dot disappears.
					float scale = Math.abs(dOffX) > itemWidth  ? 1 : Math.abs(dOffX) / itemWidth;
					float d2 = dotSize * (1 - scale);

					this.dotDrawable.setBounds((int) (x0 - d2), (int) (y0 - d2), (int) (x0 + d2), (int) (y0 + d2));
					this.dotDrawable.draw(canvas);

					// The text colour uses the same 1 - scale weight as the dot size.
					int desTexgtColor = ViewUtil.colorBlend(endColor, startColor, (1 - scale));
					this.textPaint.setColor(desTexgtColor);
					// The label goes in the bottom band; the description or the indicator goes
					// above the point.
					drawDesc(canvas, p0.label, x0);
					drawTextIndicator(canvas, p0, i, x0, y0);
				}
			}
			offset += itemWidth;
		}
		// Marks that currentIndex and currentX now come from a drawn frame, which lets snapToItem
		// act.
		settled = true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Example: 10 items 240 wide allow scrollX from -2160 to 0.
		int scrollMax = -this.itemWidth  * (adapter.getItemCount() - 1);

		touching = false;

		this.scroller.forceFinished(true);
		// The velocity is negated so that a rightward swipe moves scrollX negative, towards higher
		// indices.
		this.scroller.fling(this.getScrollX(), 0, -(int) velocityX, 0, scrollMax, 0, 0, 0);
		ViewCompat.postInvalidateOnAnimation(this);

		return true;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The indicator is remeasured on every measure pass of this view.
		measureView(textIndicatorView);
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// Once dragging starts, the parent may no longer steal the gesture.
		getParent().requestDisallowInterceptTouchEvent(true);

		int scrollMax = -this.itemWidth * (adapter.getItemCount() - 1);
		// Scrolling is clamped to the range, e.g. scrollX -50 with distanceX 80 would reach 30, so
		// it is set to 0.
		if(this.getScrollX() + distanceX < scrollMax) {
			this.scrollTo(scrollMax, 0);
		}
		else if(this.getScrollX() + distanceX > 0) {
			this.scrollTo(0, 0);
		}
		else {
			this.scrollBy((int) distanceX, 0);
		}

		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		touching = false;
		// A tap within half an itemWidth of a placed point scrolls that point to the anchor;
		// points at X or Y zero are treated as unplaced.
		for(ChartPoint p : this.points) {
			float screenX = p.screenX;
			if(screenX == 0 || p.screenY == 0) continue;
			screenX -= getScrollX();
			if(e.getX() > screenX - (this.itemWidth >> 1) && e.getX() < screenX + (this.itemWidth >> 1)) {
				scroller.startScroll(getScrollX()
						, 0
						, (int) (p.screenX - (getScrollX() + anchorOffset))
						, 0
				);
				ViewCompat.postInvalidateOnAnimation(this);
			}
		}


		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The gesture detector is created lazily on the first touch event.
		if(this.gestureDetector == null) {
			this.gestureDetector = new GestureDetector(getContext(), this);
		}

		if (this.gestureDetector.onTouchEvent(event)) {
			return true;
		}

		int action = event.getActionMasked();
		// Reached when the detector does not consume the up event, as after a drag with no fling,
		// so releasing the finger still snaps.
		if (action == MotionEvent.ACTION_UP //
				|| action == MotionEvent.ACTION_CANCEL //
				|| action == MotionEvent.ACTION_OUTSIDE) {
			touching = false;
			snapToItem();
		}

		return super.onTouchEvent(event);
	}

	public void setAdapter(ChartDataAdapter adapter) {
		this.adapter = adapter;
		// Registering the view and resetting the cache rebuilds the regions that onDraw needs
		// before it draws anything.
		if(this.adapter != null) {
			this.adapter.setObserver(this);
			this.adapter.notifyDataSetChange(true);
		}
		this.postInvalidate();
	}

	public void setAnchorCalculator(AnchorCalculator anchorCalculator) {
		if(anchorCalculator != null) this.anchorCalculator = anchorCalculator;
	}

	public void setItemMinHeight(int itemMinHeight) {
		this.itemMinHeight = itemMinHeight;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setOnChartDragChangeListener(OnChartScrollListener onChartDragChangeListener) {
		this.scrollListener = onChartDragChangeListener;
	}

	/**
	 * Runs after the draw that changed the index and reads the index at run time; exceptions from
	 * the listener are swallowed.
	 */
	final Runnable scrollPositionNotifier = new Runnable() {
		@Override
		public void run() {
			try {
				int pos = getCurrentIndex();
				if (pos >= 0 && pos < ChartViewFromEnd3.this.itemCount && scrollListener != null) {
					scrollListener.onChartScrollPositionChange(pos);
				}
			}
			catch(Exception e) {}
		}
	};

	/**
	 * Skipped if a new touch began after it was posted.
	 */
	final Runnable scrollStopNotifier = new Runnable() {
		@Override
		public void run() {
			if (!touching) {
				int pos = getCurrentIndex();
				if (pos >= 0 && pos < ChartViewFromEnd3.this.itemCount && scrollListener != null) {
					try {
						scrollListener.onChartScrollStop(pos);
					} catch (Exception e) {
					}
				}
			}
		}
	};

	public void setTextGapExtra(int textGapExtra) {
		this.textGapExtra = textGapExtra;
	}

	public void setTextHeight(int textHeight) {
		this.textHeight = textHeight;
	}


	public void smoothScrollToPosition(int position) {
		settled = false;
		// The target scrollX is -itemWidth*position, e.g. position 3 at width 240 gives -720,
		// reached over 1000 ms without clamping.
		this.scroller.startScroll(this.getScrollX(), 0, -this.itemWidth * (position) - this.getScrollX(), 0, 1000);
		this.postInvalidate();
	}

	public static interface OnChartScrollListener {
		void onChartScrollPositionChange(int position);
		void onChartScrollStop(int position);
	}

	OnTextIndicatorListener textIndicatorListener;

	/**
	 * The listener's init is called at once with the indicator's text and unit views.
	 */
	public void setTextIndicatorListener(OnTextIndicatorListener textIndicatorListener) {
		this.textIndicatorListener = textIndicatorListener;
		if(this.textIndicatorListener != null) {
			this.textIndicatorListener.onChartViewTextIndicatorInit(ChartViewFromEnd3.this, (TextView)textIndicatorView.findViewById(R.id.text), (TextView)textIndicatorView.findViewById(R.id.unit));
		}
	}

	/**
	 * Init is called when the listener is set; update is called for the current item on each draw
	 * and returns true when the indicator must be remeasured.
	 */
	public static interface OnTextIndicatorListener {

		void onChartViewTextIndicatorInit(ChartViewFromEnd3 view, TextView textView, TextView textUnit);

		boolean onChartViewTextIndicatorUpdate(ChartViewFromEnd3 view, TextView textView, TextView textUnit, ChartPoint point, int index);

	}
}
