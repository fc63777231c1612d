/*
 * Opens the detail screen for a download. It parses the item's stored extra JSON into a
 * DownloadExtraBean and passes that to ActivityNavigator.showDetail.
 */
package com.valnovio.talrizo.module.download;

import com.talrizo.core.bean.DownloadExtraBean;
import com.talrizo.core.business.download.DownloadItem;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.helper.ActivityNavigator;

class OpenDownloadRunnable implements Runnable {
    final DownloadItemClickListener outer;
    final DownloadItem download;

    OpenDownloadRunnable(DownloadItemClickListener outer, DownloadItem download) {
        this.outer = outer;
        this.download = download;
    }

    @Override
    public void run() {
        // The extra string is parsed only when an item is opened, not when the list loads.
        ActivityNavigator.showDetail(this.outer.activity.getBaseActivity(), JsonUtil.fromJson(this.download.getExtra(), DownloadExtraBean.class), 0);
    }
}
