/*
 * On long-press, shows a one-entry list dialog whose handler, DeleteConfirmListener, deletes the
 * pressed download.
 */
package com.valnovio.talrizo.module.download;

import android.view.View;
import android.widget.AdapterView;

import com.talrizo.core.util.DialogUtil;

class DownloadLongClickListener implements AdapterView.OnItemLongClickListener {
    final DownloadActivity activity;

    DownloadLongClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DialogUtil.showList(activity.getActivity(), new String[]{"删除"}, new DeleteConfirmListener(this, parent, position));
        // Returning true reports the long press as handled.
        return true;
    }
}
