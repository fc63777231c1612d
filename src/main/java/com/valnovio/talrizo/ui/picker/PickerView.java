/*
 * Scrollable wheel picker drawn directly on a canvas. The vertical scroll offset positions the
 * rows, and row k sits on the center line when scrollY equals k * rowHeight. Touch goes through a
 * GestureDetector to onScroll and onFling, which move the offset or start the Scroller.
 * computeScroll applies the Scroller's positions and, once it finishes and no finger is down,
 * snaps to the nearest row. onDraw both paints the rows and decides the selection: the row inside
 * the center band becomes selectedIndex, its middle becomes snapY, and the listener is posted when
 * that row changes.
 */
package com.valnovio.talrizo.ui.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends View implements GestureDetector.OnGestureListener {
	interface OnSelectChangeListener{
		public void onPickerViewSelectChange(PickerView pickerView, int selectIndex, CharSequence selectItem);
	}

	/**
	 * getItems returns this live list; setItems copies into it.
	 */
	private List<CharSequence> items = new ArrayList<CharSequence>();

	/**
	 * 每个后选项的行高。
	 */
	private int rowHeight = 60;
	/**
	 * 半行高
	 */
	private int halfRowHeight = rowHeight>>1;
	/**
	 * 最小字体大小
	 */
	private float minTextSize = 60;
	/**
	 * 最大字体大小
	 */
	private float maxTextSize = 60;
	/**
	 * 选中的项，-1代表无效。
	 */
	private int selectedIndex = -1;

	private Paint textPaint = new Paint();
	private Paint dividerPaint = new Paint();
	private int normalColor, highlightColor;
	private int dividerWidth;
	/**
	 * Content y of the centered row's middle, recorded by the last onDraw. snapToCenter scrolls
	 * until the view's midline matches it.
	 */
	private int snapY;
	/**
	 * True from a down event until the lift or a fling, which keeps computeScroll from snapping
	 * while the finger is down.
	 */
	private boolean isTouching;
	private boolean circular = false;

	/**
	 * False after setSelection until the next onDraw, so a snap cannot use a snapY left over from
	 * the previous scroll position.
	 */
	private boolean canSnap;
	GestureDetector gestureDetector;

	private OnSelectChangeListener selectListener ;

	private void snapToCenter() {
		if (!canSnap) return;

		// Midline in content coordinates. Example: height 300, rowHeight 60 and scrollY 80 give
		// 230. Row 1's middle is at 210, so delta is -20 and the scroll animates to 60, which
		// centers row 1.
		int range = getScrollY() + (getHeight() >> 1);
		int delta = snapY - range;

		if (delta != 0) {
			scroller.startScroll(0, getScrollY(), 0, delta, 350);
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	public List<CharSequence> getItems() {
		return items;
	}

	public int getSelectIndex(){
		// Returns 0, not -1, before any row was centered or when the index is out of range, while
		// getSelectItem returns null in the same cases.
		return this.selectedIndex>=0 && this.selectedIndex <this.items.size() ? this.selectedIndex : 0;
	}

	public CharSequence getSelectItem(){
		return this.selectedIndex >=0 && this.selectedIndex < this.items.size() ? this.items.get(this.selectedIndex) : null;
	}

	public boolean onDown(MotionEvent e) {
		isTouching = true;
		// Stops a running fling or snap so that the finger takes over at the current offset.
		scroller.abortAnimation();
		ViewCompat.postInvalidateOnAnimation(this);
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int minY, maxY;
		if (circular) {
			// In circular mode a fling may travel up to 256 rows either way from the current
			// offset. Otherwise it is bounded by the first and last row positions.
			minY = getScrollY() - (rowHeight << 8);
			maxY = getScrollY() + (rowHeight << 8);
		} else {
			minY = (int) (0);
			maxY = (int) ((items.size() - 1) * rowHeight);
		}

		isTouching = false;
		scroller.forceFinished(true);
		// Velocity is negated because a downward finger fling must lower scrollY to reveal earlier
		// rows.
		scroller.fling(0, getScrollY(), 0, -(int) velocityY, 0, 0, minY, maxY);
		ViewCompat.postInvalidateOnAnimation(this);
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (circular) {
			scrollBy(0, (int) distanceY);
		} else {
			// Non-circular drags are clamped so that the offset stays between the first row's
			// position (0) and the last row's position, (size - 1) * rowHeight.
			int limitY = (int) ((items.size() - 1) * rowHeight);

			if (getScrollY() + distanceY < 0) {
				scrollTo(0, 0);
			} else if (getScrollY() + distanceY > limitY) {
				scrollTo(0, limitY);
			} else {
				scrollBy(0, (int) distanceY);
			}
		}

		return true;
	}

	public void onLongPress(MotionEvent e) {

	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(getContext(), this);
		}

		// Events the detector consumes end here. An up event it does not consume, such as the lift
		// after a slow drag, clears isTouching and snaps to the nearest row.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			isTouching = false;
			snapToCenter();
		}
		return super.onTouchEvent(event);
	}

	public void setCircleRolling(boolean circular) {
		this.circular = circular;
		postInvalidate();
	}

	public void setDividerColor(int color) {
		dividerPaint.setColor(color);
		postInvalidate();
	}

	public void setDividerHeight(int height) {
		dividerPaint.setStrokeWidth(height);
		postInvalidate();
	}

	public void setDividerWidth(int width) {
		dividerWidth = width;
		postInvalidate();
	}

	public void setItems(List<? extends CharSequence> items) {
		this.items.clear();
		if(items!=null) this.items.addAll(items);
		requestLayout();
		// This snap uses snapY from the last draw, and it does nothing if no draw has happened
		// since setSelection.
		snapToCenter();
	}

	public void setOnSelectChangeListener(OnSelectChangeListener selectListener) {
		this.selectListener = selectListener;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
		// halfRowHeight must stay in step with rowHeight, because drawing and the center band
		// depend on both.
		this.halfRowHeight = rowHeight>>1;
		postInvalidate();
	}

	/**
	 * The index is clamped into the list, and to 0 when the list is empty. selectedIndex is set at
	 * once, and the offset jumps without animation to the row's centered position.
	 */
	public void setSelection(int index) {
		if (index < 0)
			index = 0;
		if (items.size() > 0 && index > items.size() - 1)
			index = items.size() - 1;
		selectedIndex = index;
		scroller.abortAnimation();
		canSnap = false;
		setScrollY(rowHeight * index);
	}

	public void setTextColor(int highlightColor, int normalColor) {
		this.highlightColor = highlightColor;
		this.normalColor = normalColor;
		postInvalidate();
	}

	public void setTextSize(float minTextSize, float maxTextSize) {
		this.minTextSize = minTextSize;
		this.maxTextSize = maxTextSize;
		postInvalidate();
	}

	private Scroller scroller;

	public PickerView(Context context) {
		super(context);
		init(context, null);
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			// Sample rows so that the layout editor preview has something to draw.
			items.add("1");
			items.add("2");
			items.add("3");
		}
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		dividerPaint.setStyle(Paint.Style.STROKE);
		dividerPaint.setAntiAlias(false);
		dividerPaint.setTextAlign(Paint.Align.CENTER);


		if(attrs!=null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pickerView);
			// Defaults: 44dp rows, text from 15dp to 17dp, a divider of -1 width (full width) and
			// 1px height, and no circular rolling.
			setRowHeight((int) a.getDimension(7, ViewUtil.dipToPx(context, 44)));
			setTextSize(
					a.getDimension(11, ViewUtil.dipToPx(context, 15)),
					a.getDimension(12, ViewUtil.dipToPx(context, 17))
			);
			setTextColor(a.getColor(9, 0x80444444),
					a.getColor(10, getResources().getColor(R.color.common_dark)));
			setDividerWidth((int) a.getDimension(4, -1));
			setDividerHeight((int) a.getDimension(3, 1));
			setDividerColor(a.getColor(2, getResources().getColor(R.color.common_dark_alpha3)));
			setCircleRolling(a.getBoolean(0, false));
			a.recycle();
		}

		// Created last. The setters above only invalidate, so none of them touches the scroller.
		scroller = new Scroller(getContext());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width constraint, the view is exactly as wide as the widest item measured at the
		// paint's current text size, plus one pixel.
		if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
			int maxTextWidth = 0;
			for (CharSequence i : items) {
				if(i!=null) maxTextWidth = Math.max(maxTextWidth, (int) (textPaint.measureText(i, 0, i.length()) + 1));
			}

			super.onMeasure(View.MeasureSpec.makeMeasureSpec(maxTextWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec);

		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (items.size() == 0) {
			return;
		}
		// Rows start at startY, a view-relative offset in (-rowHeight, 0], and startPart is the
		// item drawn there, wrapped modulo the item count. Example: height 300, rowHeight 60, five
		// items and scrollY 0 give startY 0 and startPart 3. Unless circular, rows 3 and 4 fall
		// above the list and are skipped, and item 0 lands at y 120, centered.
		int scrollY = getScrollY();
		int width = getWidth(), height = getHeight();

		// 计算第一行相对视图顶部的起始偏移量
		int startY = (-(rowHeight - (-scrollY) % rowHeight) - (rowHeight - ((height - rowHeight) >> 1) % rowHeight)) % rowHeight;
		// 得到第一行对应的元素(即哪一个)
		int startPart = items.size() - (-scrollY - startY + ((height - rowHeight) >> 1))/ rowHeight % items.size();

		// 计算居中线，小线是焦点线，包裹在其中的元素是焦点元素
		int midLineY = scrollY + (height >> 1);
		// The center band spans half a row on each side of the midline, the same range the divider
		// lines mark.
		int MidLineYTop = midLineY - halfRowHeight;
		int MidLineYBottom = midLineY + halfRowHeight;

		// 开始绘制数据
		int limit = (height - rowHeight) >> 1;
		int count = 0;
		while (startY < height) {
			// startPart equals the item count when the remainder is 0, so this modulo also wraps
			// it back to 0.
			int i = ((startPart + count++)%items.size());
			int nextStartY = startY + scrollY;
			// 非循环滚动时只绘制列表范围内的行
			if (circular || (nextStartY >= limit && nextStartY < items.size()*rowHeight + limit)) {
				CharSequence s = items.get(i);
				if (s == null) s=""; // NPE

				// A row counts as centered when its middle lies inside the band, with both edges
				// included.
				boolean isMidIn = nextStartY+halfRowHeight>=MidLineYTop && nextStartY+halfRowHeight<=MidLineYBottom;

				// 字体大小在中央最大，其他递减
				float textSize = maxTextSize;
				int delta = nextStartY+halfRowHeight-midLineY;

				// The factor is 1 within half a row of the midline and falls linearly to 0 one row
				// away. Example: halfRowHeight 30 and |delta| 45 give 0.5, so with text sizes 40
				// and 60 the size is 50. A |delta| of 60 or more gives the minimum size.
				float textSizeFactor = 1f - (float) Math.min(halfRowHeight, Math.max(0, Math.abs(Math.abs(delta)-halfRowHeight))) / halfRowHeight;
				if(Math.abs(delta) < halfRowHeight) textSizeFactor = 1f;
				textSize = textSize - (maxTextSize - minTextSize) * (1 - textSizeFactor);
				textPaint.setTextSize(textSize);

				// The same factor is passed to ViewUtil.colorBlend together with the normal and
				// highlight colors.
				int color = ViewUtil.colorBlend(normalColor, highlightColor, textSizeFactor);
				textPaint.setColor(color);

				// ascent is negative, so this baseline offset of about half the glyph height
				// centers the text vertically in its row.
				int fontH = (int) (textPaint.getFontMetrics().descent + textPaint.getFontMetrics().ascent + 1.0f);
				canvas.drawText(s, 0, s.length(), width >> 1, nextStartY + (halfRowHeight - (fontH>>1)), textPaint); // 居中绘制

				// 在中心线中间的元素是焦点元素
				boolean wasSelected = this.selectedIndex == i;
				// The selection is recorded while drawing, so selectedIndex and snapY reflect the
				// last frame, not the latest scroll offset.
				this.selectedIndex = isMidIn ? i : this.selectedIndex;
				this.snapY = isMidIn ? nextStartY+halfRowHeight : this.snapY;

				// 焦点元素变化时通知监听器
				if(isMidIn && !wasSelected && selectListener!=null){
					final CharSequence cs = s;
					final int index = i;
					// The callback is posted to run after this draw pass rather than inside
					// onDraw. It is sent only when the centered row changed, and it carries that
					// row's index and text.
					post(new Runnable() {
						@Override
						public void run() {
							if(selectListener!=null) selectListener.onPickerViewSelectChange(PickerView.this, index, cs);
						}
					});

				}
			}
			startY += rowHeight;
		}

		// 上下分割线的绘制
		if(dividerWidth<0){ // 分割线占满宽度
			canvas.drawLine(0, MidLineYTop, width, MidLineYTop, dividerPaint);
			canvas.drawLine(0, MidLineYBottom, width, MidLineYBottom, dividerPaint);
		}else {
			canvas.drawLine((width - dividerWidth) >> 1, MidLineYTop, (width + dividerWidth) >> 1, MidLineYTop, dividerPaint);
			canvas.drawLine((width - dividerWidth) >> 1, MidLineYBottom, (width + dividerWidth) >> 1, MidLineYBottom, dividerPaint);
		}

		// Snapping is enabled now that snapY matches what was just drawn.
		canSnap = true;
	}

	/**
	 * Ends any fling or snap and requests a redraw, so the selection is recomputed for the
	 * resulting offset.
	 */
	public void stopScrolling() {
		scroller.abortAnimation();
		ViewCompat.postInvalidateOnAnimation(this);
	}
	
	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame copies its position. Once it ends and no finger is
		// down, a snap starts, and the cycle stops when the snap delta reaches 0.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		} else if (!isTouching) {
			snapToCenter();
		}
	}

}
