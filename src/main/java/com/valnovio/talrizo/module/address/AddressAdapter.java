/*
 * Shows points of interest in a RecyclerView, one poi_item row per entry with title, address and
 * distance. setPois replaces the list and appendPois adds to it. Both record the index they are
 * given, and getNextIndex returns one more than that. The framework's create and bind callbacks
 * delegate to newViewHolder and bindItem.
 */
package com.valnovio.talrizo.module.address;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.util.FormatUtil;
import com.talrizo.location.bean.PoiBean;
import com.valnovio.talrizo.R;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends com.talrizo.core.ui.recyclerview.ViewHolderAdapter {
    static class XViewHolder extends com.talrizo.core.ui.recyclerview.ViewHolder {
        TextView addressView;
        TextView distanceView;
        TextView titleView;

        public XViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);

            this.titleView = (TextView) this.findViewById(R.id.title);
            this.addressView = (TextView) this.findViewById(R.id.desc);
            this.distanceView = (TextView) this.findViewById(R.id.distance);
        }
    }

    /**
     * Starts at -1, so before any load getNextIndex returns 0.
     */
    private int currentIndex;
    private List<PoiBean> pois;

    public AddressAdapter() {
        super();
        this.pois = new ArrayList<PoiBean>();
        this.currentIndex = -1;
    }

    public void appendPois(int index, List<PoiBean> ps) {
        // The index is stored even when ps is null, so a null batch still moves getNextIndex.
        this.currentIndex = index;
        if (ps != null) {
            this.pois.addAll(ps);
        }
    }

    public void bindItem(XViewHolder viewHolder, int i) {
        PoiBean poi = this.getPoi(i);
        viewHolder.titleView.setText(poi.getTitle());
        viewHolder.addressView.setText(poi.getAddress());
        viewHolder.distanceView.setText(FormatUtil.formatDistance((long) poi.getDistance()));
        // A distance of zero or less hides the label with GONE, so it takes no space in the row.
        viewHolder.distanceView.setVisibility(poi.getDistance() > 0 ? View.VISIBLE : View.GONE);
    }

    public XViewHolder newViewHolder(ViewGroup parent, int index) {
        // The second argument is ignored; every row uses the same layout.
        return new XViewHolder(parent, R.layout.poi_item);
    }

    @Override
    public int getCount() {
        return this.pois == null ? 0 : this.pois.size();
    }

    public int getNextIndex() {
        return this.currentIndex + 1;
    }

    @Override
    public Object getItem(int position) {
        return getPoi(position);
    }

    public PoiBean getPoi(int index) {
        // An index outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        return this.pois.get(index);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder always builds an XViewHolder through
        // newViewHolder.
        this.bindItem((XViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int index) {
        return this.newViewHolder(parent, index);
    }

    public void setPois(int index, List<PoiBean> ps) {
        this.currentIndex = index;
        // The list is cleared and then filled from ps, so it holds the same elements in a list
        // owned by this adapter; a null ps leaves it empty.
        this.pois.clear();
        if (ps != null) {
            this.pois.addAll(ps);
        }
    }
}
