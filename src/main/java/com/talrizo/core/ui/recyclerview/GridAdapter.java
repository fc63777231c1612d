/*
 * Lays out a flat run of data items as a grid in which each RecyclerView row holds up to columns
 * cells, so the row count comes from getDataCount rather than from the items. onCreateViewHolder
 * builds each row as a vertical container with a gap Space on top and a horizontal strip of
 * equal-width cells below it, separated by Spaces. onBindViewHolder resizes those gaps and fills
 * each cell through getItemView, passing the cell's current child for reuse. getItem always
 * returns null, so a click listener receives a null item and the row index.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格类适配器（支持自定义每行的列数），不能通过该类添加 Header 或者 Footer
 */
public abstract class GridAdapter extends ItemAdapter<GridAdapter.GridHolder> {

    /**
     * Holds the row's cell containers in column order, one per column at creation time.
     */
    static class GridHolder extends BaseViewHolder {
        List<FrameLayout> cells = new ArrayList<>();

        public GridHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Read both when rows are built and when row and data counts are computed, so it must be above
     * zero.
     */
    protected int columns;

    private int columnGap;
    private int rowGap;
    private int paddingStart;
    private int paddingEnd;

    public GridAdapter(int columns) {
        this.columns = columns;
    }

    public GridAdapter(int columns, int paddingStart, int paddingEnd) {
        this.columns = columns;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }

    public GridAdapter(int columns, int columnGap, int rowGap, int paddingStart, int paddingEnd) {
        this.columns = columns;

        this.columnGap = columnGap;
        this.rowGap = rowGap;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }

    public abstract int getDataCount();

    public abstract View getItemView(ViewGroup cell, int dataPosition, View recycledNullable);

    public final int computeRowCount() {
        int dataCount = getDataCount();
        // Rounds up so a partial last row still counts, for example 7 items over 3 columns gives
        // (7 + 2) / 3 = 3 rows, and 0 items give 0.
        return (dataCount + columns - 1) / columns;
    }

    @Override
    public final int getRowCount() {
        return computeRowCount();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    public void setGap(int columnGap, int rowGap) {
        this.columnGap = columnGap;
        this.rowGap = rowGap;
        // A full refresh rebinds every row, and each bind rewrites the gap sizes on recycled rows.
        notifyDataSetChanged();
    }

    public void setPadding(int paddingStart, int paddingEnd) {
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }

    @Override
    public void onBindViewHolder(GridHolder viewHolder, int rowPosition) {

        // 第一行不显示行间距
        try {
            // Relies on the layout made in onCreateViewHolder: child 0 is the gap Space and child
            // 1 is the cell strip.
            ViewGroup rowGap = (ViewGroup) viewHolder.itemView;
            // The first row has nothing above it, so its gap is hidden.
            rowGap.getChildAt(0).setVisibility(rowPosition == 0 ? View.GONE : View.VISIBLE);
            rowGap.getChildAt(0).getLayoutParams().height = this.rowGap;
            ViewGroup row = (ViewGroup) rowGap.getChildAt(1);
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                // Only the Spaces between cells are resized, and the FrameLayout cells keep their
                // weights.
                if (child instanceof Space) {
                    child.getLayoutParams().width = this.columnGap;
                }
            }
            rowGap.requestLayout();
        } catch (Exception e) {
        }

        int dataCount = getDataCount();

        for (int i = 0; i < viewHolder.cells.size(); i++) {
            FrameLayout frameLayout = viewHolder.cells.get(i);

            // Maps row and column to a data index, for example row 2, column 1 with 3 columns
            // gives 7, which is cleared when only 7 items exist.
            int dataPosition = rowPosition * columns + i;

            if (dataPosition < dataCount) {
                View recycledNullable = frameLayout.getChildCount() > 0 ? frameLayout.getChildAt(0) : null;
                View itemView = getItemView(frameLayout, dataPosition, recycledNullable);
                // A returned view that already has a parent, such as the recycled child handed
                // back, is left in place, and a null return leaves the cell as it was.
                if (itemView != null && itemView.getParent() == null) {
                    frameLayout.removeAllViews();
                    frameLayout.addView(itemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            } else {
                // Cells after the last item are emptied, so the final row can be partly blank.
                frameLayout.removeAllViews();
            }
        }
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();


        LinearLayout rowGap = new LinearLayout(context);
        rowGap.setOrientation(LinearLayout.VERTICAL);

        Space space = new Space(context);
        rowGap.addView(space, new LinearLayout.LayoutParams(0, this.rowGap));

        LinearLayout row = new LinearLayout(context);
        // Start and end padding are read only here, when a row is created.
        row.setPadding(this.paddingStart, 0, this.paddingEnd, 0);
        row.setOrientation(LinearLayout.HORIZONTAL);
        rowGap.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        GridHolder viewHolder = new GridHolder(rowGap);

        for (int i = 0; i < columns; i++) {
            // Puts a gap before every cell but the first, so n columns get n - 1 gap Spaces.
            if (row.getChildCount() > 0) {
                space = new Space(context);
                row.addView(space, new LinearLayout.LayoutParams(this.columnGap, 0));
            }

            FrameLayout frameLayout = new FrameLayout(context);
            // Zero width with weight 1 splits the strip's space evenly across the cells.
            row.addView(frameLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            viewHolder.cells.add(frameLayout);
        }

        return viewHolder;
    }
}
