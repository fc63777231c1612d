/*
 * Screen that lists downloads. onCreate inflates the layout, binds the shared DownloadAdapter to
 * the list, loads data and wires three paths: a tap opens an item, a long-press offers a single
 * delete, and modal multiple choice offers a bulk delete. The listeners and runnables reach back
 * into this activity's adapter and refreshData, and both delete paths call refreshData afterwards.
 */
package com.valnovio.talrizo.module.download;

import android.os.Bundle;
import android.widget.ListView;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class DownloadActivity extends BaseActivityPh {

    /**
     * Built in the constructor, so it exists before onCreate binds it; RefreshDownloadsRunnable
     * replaces its items and notifies it.
     */
    DownloadAdapter adapter;

    public DownloadActivity() {
        super();
        this.adapter = new DownloadAdapter(this);
    }

    @Override
    protected void reloadUi(ModelNotifier tracker) {

    }

    @Override
    protected ModelNotifier createModel(Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void init(Bundle savedState) {

    }

    public void refresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_manage);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(this.adapter);
        // Called after setContentView and setAdapter, because the reload notifies the bound
        // adapter and looks up the empty-state view in this layout.
        refreshData();
        listView.setOnItemLongClickListener(new DownloadLongClickListener(this));
        listView.setOnItemClickListener(new DownloadItemClickListener(this));

        // Modal multiple choice opens a contextual action mode while items are checked; the
        // listener set next supplies its menu.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        DownloadMultiChoiceListener multiChoiceListener = new DownloadMultiChoiceListener(this, listView);
        listView.setMultiChoiceModeListener(multiChoiceListener);
    }

    final void refreshData() {
        // Going through runOnUiThread lets any thread ask for a reload, since the runnable touches
        // views and the adapter.
        runOnUiThread(new RefreshDownloadsRunnable(this));
    }
}
