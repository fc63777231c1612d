/*
 * Lays out children in one of two modes chosen by columns. When columns is positive, it builds a
 * grid of equal-width cells filled row by row, and with isometry every cell is stretched to the
 * tallest child's height. Otherwise children flow left to right and wrap to a new row when the
 * next one would overflow the content width. onMeasure sizes the children and the view, and
 * onLayout then positions them from those measured sizes; both branch on columns and skip GONE
 * children. columnsPadding is the horizontal gap between neighbours and rowsPadding the vertical
 * gap between rows.
 */
package com.talrizo.core.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

	/**
	 * Flow mode only: both lists are cleared and rebuilt on every onLayout, so they hold just the
	 * last pass.
	 */
	private List<List<View>> rows = new ArrayList<List<View>>();
	private List<Integer> rowHeights = new ArrayList<Integer>();

	private int columns = 0;
	private int columnsPadding = 0;
	private int rowsPadding = 0;
	private boolean isometry = false;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public FlowLayout(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Without attrs, as in the one-argument constructor, the defaults stay: flow mode, no gaps, no
	 * isometry.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.app);
			columns = typedArray.getInteger(R.styleable.app_columns, 0);
			columnsPadding = (int) typedArray.getDimension(R.styleable.app_columnsPadding, 0);
			rowsPadding = (int) typedArray.getDimension(R.styleable.app_rowsPadding, 0);
			isometry = typedArray.getBoolean(R.styleable.app_isometry, false);
			typedArray.recycle();
		}
	}

	/**
	 * Flow mode casts every child's params to MarginLayoutParams, so children added from code must
	 * carry them as well.
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if (columns > 0) {
			int paddingLeft = getPaddingLeft();
			int paddingRight = getPaddingRight();
			int paddingTop = getPaddingTop();

			int childCount = getChildCount();

			// Cells share what is left after padding and the columns - 1 gaps; e.g. width 320, 3
			// columns, gap 10 and no padding give (320 - 20) / 3 = 100.
			int cellWidth = (getMeasuredWidth() - (columns - 1) * columnsPadding - paddingLeft - paddingRight)
					/ columns;
			int left, top, right, bottom, maxHeight;
			int currentRowTop = paddingTop;
			int currentRowChildIndex = 0;
			maxHeight = 0;
			for (int i = 0; i < childCount; i++) {

				View v = getChildAt(i);
				if (v.getVisibility() == View.GONE) {
					continue;
				}
				// The index is 1-based within the row, so the k-th cell starts after k - 1 cells
				// and gaps; with the numbers above the third cell spans 220 to 320.
				currentRowChildIndex++;
				bottom = v.getMeasuredHeight();
				left = paddingLeft + Math.max(0, currentRowChildIndex - 1) * columnsPadding
						+ Math.max(0, currentRowChildIndex - 1) * cellWidth;
				// The first row starts at the top padding, and each later row starts rowsPadding
				// below the previous row's lowest bottom.
				if (currentRowTop > paddingTop) {
					top = currentRowTop + rowsPadding;
				} else {
					top = currentRowTop;
				}
				right = left + cellWidth;
				bottom = top + bottom;
				maxHeight = Math.max(maxHeight, bottom);
				v.layout(left, top, right, bottom);
				// A row closes after every columns visible children or at the last child; its
				// lowest bottom becomes the next row's base, and children keep their measured
				// height.
				if (currentRowChildIndex % columns == 0 || i == childCount - 1) {
					currentRowTop = maxHeight;
					maxHeight = 0;
					currentRowChildIndex = 0;
				}
			}
		} else {
			rows.clear();
			rowHeights.clear();
			int width = getMeasuredWidth();
			int cWidth = width - getPaddingLeft() - getPaddingRight();
			int lineWidth = 0;
			int lineHeight = 0;
			int left, top, right, bottom;

			List<View> views = new ArrayList<View>();
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				View v = getChildAt(i);
				if (v.getVisibility() == View.GONE) {
					continue;
				}

				MarginLayoutParams params = (MarginLayoutParams) v.getLayoutParams();

				int childWidth = v.getMeasuredWidth();
				int childHeight = v.getMeasuredHeight();
				// The first pass groups children into rows: a child opens a new row when it, its
				// margins and one gap would pass the content width, and the first child in a row
				// also adds a gap.
				if (lineWidth + columnsPadding + childWidth + params.leftMargin + params.rightMargin > cWidth) {
					rowHeights.add(lineHeight);
					rows.add(views);
					lineWidth = 0;
					lineHeight = 0;
					views = new ArrayList<View>();
				}
				lineWidth += columnsPadding + childWidth + params.leftMargin + params.rightMargin;
				lineHeight = Math.max(lineHeight, childHeight + params.topMargin + params.bottomMargin);
				views.add(v);
			}
			// The last open row is stored after the loop, so rows always holds at least one list.
			rowHeights.add(lineHeight);
			rows.add(views);

			int x = getPaddingLeft();
			int y = getPaddingTop();
			int lineSize = rows.size();
			for (int i = 0; i < lineSize; i++) {
				List<View> lineviews = rows.get(i);
				int rowHeight = rowHeights.get(i);
				for (int j = 0; j < lineviews.size(); j++) {
					View view = lineviews.get(j);
					// The second pass places each row from the left padding; x advances by width,
					// both margins and the gap, and y by the row's tallest margin-inclusive height
					// plus rowsPadding.
					if (view.getVisibility() == View.GONE) {
						continue;
					}
					MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
					left = x + params.leftMargin;
					top = y + params.topMargin;
					right = left + view.getMeasuredWidth();
					bottom = top + view.getMeasuredHeight();
					view.layout(left, top, right, bottom);
					x += view.getMeasuredWidth() + params.rightMargin + columnsPadding + params.leftMargin;
				}
				x = getPaddingLeft();
				y += rowHeight + rowsPadding;
			}

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (columns > 0) {
			int childCount = getChildCount();
			int cellWidth = (MeasureSpec.getSize(widthMeasureSpec) - (columns - 1) * columnsPadding - getPaddingLeft() - getPaddingRight()) / columns;
			int cellWidthMeasureSpec;
			int cellMaxHeightMeasureSpec;
			int cellWidthHeightMeasureSpec;

			int cellMaxHeight = 0;
			// Isometry needs the tallest cell first, so each visible child is measured at the cell
			// width with wrapped height.
			if (isometry) {
				for (int i = 0; i < childCount; i++) {
					View child = getChildAt(i);
					if (child.getVisibility() == View.GONE) {
						continue;
					}
					// This writes into the child's own LayoutParams; an explicit width takes
					// precedence over the parent spec in measureChild, which is what pins the
					// child to cellWidth.
					child.getLayoutParams().width = cellWidth;
					child.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
					cellWidthHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
					measureChild(child, cellWidthHeightMeasureSpec, heightMeasureSpec);
					cellMaxHeight = Math.max(child.getMeasuredHeight(), cellMaxHeight);
				}
			}

			// Padding is added back because measureChild subtracts it before giving a MATCH_PARENT
			// child its exact size, leaving exactly cellMaxHeight.
			cellMaxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cellMaxHeight + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);

			int finalSize = 0;
			int lineCount = 0;
			int mLineIndex = 0;
			int lineMaxHeight = 0;

			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				mLineIndex++;
				// With isometry every row is cellMaxHeight tall; otherwise a row takes its tallest
				// child, since cellMaxHeight stays 0.
				if (isometry) {
					child.getLayoutParams().width = cellWidth;
					child.getLayoutParams().height = LayoutParams.MATCH_PARENT;
					cellWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
					measureChild(child, cellWidthMeasureSpec, cellMaxHeightMeasureSpec);
					lineMaxHeight = cellMaxHeight;
				} else {
					child.getLayoutParams().width = cellWidth;
					cellWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
					measureChild(child, cellWidthMeasureSpec, heightMeasureSpec);
					lineMaxHeight = Math.max(cellMaxHeight, Math.max(child.getMeasuredHeight(), lineMaxHeight));
				}

				if (mLineIndex % columns == 0 || i == childCount - 1) {
					finalSize += lineMaxHeight;
					lineCount++;
					lineMaxHeight = 0;
					mLineIndex = 0;
				}
			}

			// a row left open because the trailing children are hidden
			if (lineMaxHeight > 0) {
				finalSize += lineMaxHeight;
				lineCount++;
			}

			// Rows plus padding plus one rowsPadding between each pair of rows; e.g. rows 100 and
			// 80 with gap 8 and no padding give 188. The width is always the spec size.
			int height = finalSize + getPaddingTop() + getPaddingBottom() + Math.max(0, lineCount - 1) * rowsPadding;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);

		} else {

			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

			int childCount = getChildCount();

			int lineChildCount = 0;
			int lineWidth = 0;
			int lineHeight = 0;

			int width = 0;
			int height = 0;

			int lines = 0;
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == View.GONE) {
					continue;
				}

				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

				int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

				// e.g. content width 200, gap 10, children 90, 90, 50: 0+10+90 and 100+10+90 fit,
				// then 200+10+50 = 260 wraps, leaving a new line of width 50.
				if (lineWidth + columnsPadding + childWidth > widthSize) {
					width = Math.max(lineWidth, width);
					lineWidth = childWidth;
					height += lineHeight;
					lineHeight = childHeight;
					lines++;
					lineChildCount = 1;
				} else {
					lineChildCount++;
					lineWidth += columnsPadding + childWidth;
					lineHeight = Math.max(lineHeight, childHeight);
				}
			}

			// lines counts only closed lines inside the loop, so the open last line is added here
			// when it holds a child.
			if (lineChildCount > 0) {
				lines++;
			}

			width = Math.max(width, lineWidth);
			height += lineHeight;
			height += getPaddingTop() + getPaddingBottom() + Math.max(0, lines - 1) * rowsPadding;
			// An EXACTLY spec is reported as is; any other mode reports the measured content size.
			setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : width, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : height);

		}
	}

	/**
	 * Above 0 selects grid mode, 0 or less flow mode; requestLayout re-measures in the new mode.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
		requestLayout();
	}

	/**
	 * These set the gaps between columns and rows, not the view's own padding, which the inherited
	 * four-argument setPadding still controls.
	 */
	public void setPadding(int columns, int rows) {
		this.columnsPadding = columns;
		this.rowsPadding = rows;
		requestLayout();
	}

}
