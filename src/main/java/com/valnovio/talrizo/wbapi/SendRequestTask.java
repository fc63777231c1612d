/*
 * Runnable that sends a prepared multi-message request through a ShareTask's share API and
 * activity. ShareTask posts it to the UI thread to send again after a send that returned false.
 */
package com.valnovio.talrizo.wbapi;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

class SendRequestTask implements Runnable {
    final ShareTask task;
    final SendMultiMessageToWeiboRequest request;

    SendRequestTask(ShareTask task, SendMultiMessageToWeiboRequest request) {
        this.task = task;
        this.request = request;
    }

    public void run() {
        task.shareApi.sendRequest(task.activity, request);
    }
}
