/*
 * Adapts a flat list of items into rows for a list view: each list position is one row holding a
 * fixed number of equal-width cells, and subclasses supply the item count and the view for each
 * item index. getView builds a row once, with a top gap Space plus a horizontal LinearLayout of
 * weighted FrameLayout cells separated by gap Spaces. It tags the row with a CellHolder and
 * refills the same cells when the row is reused. Gap and padding values are read only when a row
 * is built, so recycled rows keep the values they were created with.
 */
package com.talrizo.core.ui.listview;

import com.talrizo.core.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;


import java.util.ArrayList;
import java.util.List;

public abstract class GridAdapter extends BaseAdapter {
    /**
     * columns must be positive; with 0, getRowCount divides by zero.
     */
    protected int columns;
    private int horizontalGap;
    private int verticalGap;
    private int paddingLeft;
    private int paddingRight;

    public abstract int getItemCount();
    public abstract View getItemView(ViewGroup container, int index, View convertView);

    public final int getRowCount() {
        // Ceiling division: 7 items in 3 columns give (7+2)/3 = 3 rows, and the last row holds one
        // item.
        return (getItemCount() + columns - 1) / columns;
    }

    @Override
    public final int getCount() {
        return getRowCount();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    public GridAdapter(int columns) {
        this.columns = columns;
    }

    public GridAdapter(int columns, int paddingLeft, int paddingRight) {
        this.columns = columns;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    public GridAdapter(int columns, int horizontalGap, int verticalGap, int paddingLeft, int paddingRight) {
        this.columns = columns;
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    public void setGap(int horizontalGap, int verticalGap) {
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
        notifyDataSetChanged();
    }

    /**
     * Unlike setGap, this does not notify the adapter; the new padding applies only to rows built
     * afterwards.
     */
    public void setPadding(int paddingLeft, int paddingRight) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }


    /**
     * Holds a row's cell FrameLayouts in column order, so reuse can index them directly without
     * stepping over the Space views between them.
     */
    public class CellHolder{
        List<FrameLayout> cells = new ArrayList<FrameLayout>();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object holder = null;
        if(convertView != null) {
            holder = convertView.getTag(R.id.tag_view_holder_adapter);
        }
        // A null convertView, or one without a CellHolder under this tag, gets a freshly built
        // row.
        if(!(holder instanceof CellHolder)) {
            Context context = parent.getContext();
            LinearLayout layoutBase = new LinearLayout(context);
            layoutBase.setOrientation(LinearLayout.VERTICAL);

            Space space = new Space(context);
            LinearLayout.LayoutParams paramsSpace = new LinearLayout.LayoutParams(0, verticalGap);
            // This vertical gap is child 0 of the row; it is hidden below for position 0 so the
            // first row sits flush at the top.
            layoutBase.addView(space, paramsSpace);

            LinearLayout layoutRow = new LinearLayout(context);
            layoutRow.setPadding(paddingLeft, 0, paddingRight, 0);

            layoutRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutBase.addView(layoutRow, params);

            holder = new CellHolder();
            for (int i = 0; i < columns; i++) {
                // A horizontal gap goes before every cell except the first, so n columns get n-1
                // gaps.
                if(layoutRow.getChildCount()> 0) {
                    Space hspace = new Space(context);
                    LinearLayout.LayoutParams hparams = new LinearLayout.LayoutParams(horizontalGap, 0);
                    layoutRow.addView(hspace, hparams);
                }

                FrameLayout layout = new FrameLayout(context);

                // Zero width with weight 1 splits the row width left after padding and gaps
                // equally among the cells.
                LinearLayout.LayoutParams paramsCell = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                layoutRow.addView(layout, paramsCell);

                CellHolder ch = (CellHolder) holder;
                ch.cells.add(layout);
            }

            layoutBase.setTag(R.id.tag_view_holder_adapter, holder);
            convertView = layoutBase;
        }
        try {
            View vIndicator = ((ViewGroup)convertView).getChildAt(0);
            vIndicator.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        } catch(Exception e) {}


        int count = getItemCount();
        CellHolder h = (CellHolder) convertView.getTag(R.id.tag_view_holder_adapter);
        for (int i = 0; i < h.cells.size(); i++) {
            FrameLayout cell = h.cells.get(i);
            // In a 3-column grid, row 2 covers indices 6, 7 and 8; cells at or past getItemCount
            // are emptied.
            int index = position * columns + i;
            if (index < count) {
                View oldCell = null;
                // The cell's current child is passed back as convertView so the subclass can
                // rebind it.
                if (cell.getChildCount() > 0) {
                    oldCell = cell.getChildAt(0);
                }
                View realView = getItemView(cell, index, oldCell);
                if (realView != null) {
                    // A view with no parent is new and replaces the cell's content; a returned
                    // view that already has a parent, such as the reused oldCell, is left in
                    // place.
                    if (realView.getParent() == null) {
                        cell.removeAllViews();
                        cell.addView(realView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            } else {
                cell.removeAllViews();
            }
        }

        return convertView;
    }

}
