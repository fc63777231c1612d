/*
 * Second button of the non-VIP alert in DownloadClickRunnable. It logs the webGuideToPay event
 * when a referring page is set, then opens the VIP purchase flow with the activity's pay context.
 */
package com.valnovio.talrizo.module.program.detail;

import android.content.DialogInterface;

import com.valnovio.talrizo.module.FlowUtil;

class VipPayClickListener implements  DialogInterface.OnClickListener {
    final DownloadClickRunnable clickRunnable;
    VipPayClickListener(DownloadClickRunnable clickRunnable) {
            this.clickRunnable = clickRunnable;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            clickRunnable.detailActivity.logWebGuideToPay();
            FlowUtil.startVipPay(clickRunnable.detailActivity.getHostInterface(), clickRunnable.detailActivity.getPayContext(), 0);
        }
    }
