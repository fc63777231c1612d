/*
 * Request callback with empty success and failure handlers, so a request given this callback has
 * no visible effect when it finishes.
 */
package com.torvavio.ble;

import com.torvavio.ble.utils.RequestUtils;

// 忽略请求结果的回调
class QuietResponseCallback implements RequestUtils.Callback {
    final BleManager manager;

    QuietResponseCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Throwable e) {
    }

    @Override
    public void onSuccess(String text) {
    }
}
