package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The pull header of a PullToRefreshListView: a spinner and a line of text.
 */
class PullToRefreshHeader extends LinearLayout {
    final PullToRefreshListView listView;
    final ProgressBar progressBar;
    final TextView label;

    PullToRefreshHeader(PullToRefreshListView listView, Context context) {
        super(context);
        this.listView = listView;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        int size = listView.dpToPx(16);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(size, size);
        lp.rightMargin = size >> 3;
        addView(progressBar, lp);

        label = new TextView(context);
        label.setTextColor(Color.argb(153, 58, 60, 72));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
