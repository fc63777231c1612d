/*
 * First step of the offline-download chain started from the activity's download button. Non-VIP
 * users get an alert whose second button opens VIP purchase. VIP users get a confirmation whose
 * first button continues to the storage permission check.
 */
package com.valnovio.talrizo.module.program.detail;

import com.talrizo.core.bean.VideoBean;
import com.talrizo.core.business.common.ContextManager;
import com.valnovio.talrizo.util.ViewUtil;

class DownloadClickRunnable implements Runnable {
    final ProgramDetailActivity detailActivity;
    final VideoBean video;

    DownloadClickRunnable(ProgramDetailActivity detailActivity, VideoBean video) {
        this.detailActivity = detailActivity;
        this.video = video;
    }

    @Override
    public void run() {
        // This VIP requirement applies even after the activity's free or purchase check has
        // passed.
        if (!ContextManager.getInstance().isVip()) {
            ViewUtil.showAlert(detailActivity.getHostInterface(), "离线缓存等特权仅限会员使用", "取消", "查看会员特权", null, new VipPayClickListener(this));
        } else {
            ViewUtil.showAlert(detailActivity.getHostInterface(), "即将为你开始下载本视频，下载完成后，你可在离线状态打开视频和教练一起健身！", "确定下载", "取消下载", new StoragePermissionClickListener(DownloadClickRunnable.this), null);

        }
    }
}
