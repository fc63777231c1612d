/*
 * Feeds a ListView one text row per DownloadItem. Each row shows the file name, plus a percentage
 * while the item is unfinished and its size is known.
 */
package com.valnovio.talrizo.module.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrizo.core.business.download.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The older download list's rows: each item's file name and, until it is done, how far it got.
 */
class DownloadAdapter extends BaseAdapter {
    final DownloadActivity activity;
    /**
     * Read by getCount and getView on every layout pass, so the list only shows a change after
     * notifyDataSetChanged.
     */
    List<DownloadItem> items = new ArrayList<>();

    DownloadAdapter(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one. The cast holds because the built-in layout's
        // root view is a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_activated_1, parent, false));
        DownloadItem item = items.get(position);
        String name = new File(item.getFile()).getName();
        // Uses the actual length, falling back to the preferred length while the actual one is not
        // positive.
        long total = item.getLength() > 0 ? item.getLength() : item.getLengthPrefer();
        // The percentage uses integer division: position 3000 of total 12000 shows 25%. A finished
        // item, or one with no known total, shows only its name.
        row.setText(DownloadItem.isDownloadFinished(item) || total <= 0 ? name : name + "  " + item.getPosition() * 100 / total + "%");
        return row;
    }
}
