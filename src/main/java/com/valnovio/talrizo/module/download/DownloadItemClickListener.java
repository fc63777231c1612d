/*
 * Opens a tapped download's detail screen. This happens only if the downloaded file is still on
 * disk, and only once the storage permission check lets OpenDownloadRunnable run.
 */
package com.valnovio.talrizo.module.download;

import android.view.View;
import android.widget.AdapterView;

import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.util.PermissionUtil;

import java.io.File;

class DownloadItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadActivity activity;

    DownloadItemClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadItem download = (DownloadItem) parent.getItemAtPosition(position);
        // If the file is missing, the tap does nothing and no message is shown.
        if (new File(download.getFile()).exists()) {
            PermissionUtil.checkPermissionStoreage(this.activity.getBaseActivity(), new OpenDownloadRunnable(this, download), null);
        }
    }
}
