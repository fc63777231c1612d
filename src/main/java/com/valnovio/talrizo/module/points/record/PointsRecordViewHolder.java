/*
 * Holds the icon, title, time and point views of one points record row, each looked up once when
 * the holder is built.
 */
package com.valnovio.talrizo.module.points.record;

import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.valnovio.talrizo.R;

public class PointsRecordViewHolder extends BaseViewHolder {

    /**
     * Field initializers run after super(p, layoutId) returns, so these lookups happen once the
     * base constructor is done.
     */
    LazyLoadingImageView iconView = (LazyLoadingImageView) findViewById(R.id.icon);
    TextView titleView = (TextView) findViewById(R.id.title);
    TextView timeView = (TextView) findViewById(R.id.time);
    TextView pointView = (TextView) findViewById(R.id.point);

    public PointsRecordViewHolder(ViewGroup p, int layoutId) {
        super(p, layoutId);
    }
}
