/*
 * Handles the server reply for a measurement request. The reply is decrypted and parsed as JSON,
 * and its status_code sets the measurement's status and body fields. The measurement is then
 * saved, and the result callback receives a status. On a request failure, it reports 0 if the
 * measurement already has a result, and 3 otherwise.
 */
package com.torvavio.ble;

import com.torvavio.ble.utils.EncryptUtils;
import com.torvavio.ble.utils.QNLog;
import com.torvavio.ble.utils.RequestUtils;

import org.json.JSONObject;

// 获取测量结果回调
class MeasurementResponseCallback implements RequestUtils.Callback {
    final BleManager manager;
    final MeasurementResult measurement;
    final QNResultCallback callback;

    MeasurementResponseCallback(BleManager manager, MeasurementResult measurement, QNResultCallback callback) {
        this.manager = manager;
        this.measurement = measurement;
        this.callback = callback;
    }

    @Override
    public void onFailure(Throwable e) {
        int status = measurement.hasResult() ? 0 : 3;
        if (callback != null)
            callback.onCompete(status);
    }

    @Override
    public void onSuccess(String text) {
        int status = 1;
        try {
            try {
                text = EncryptUtils.decrypt(text);
                JSONObject object = new JSONObject(text);
                QNLog.log("请求结果:", text);
                // Example: 20000 copies the body figures and gives 0, 60000 gives 6, and any other
                // code gives 1. getString throws if status_code is missing, and that ends up in
                // the catch below.
                switch (object.getString("status_code")) {
                    case "20000":
                        measurement.status = 4;
                        measurement.bodyAge = object.optInt("bodyage");
                        measurement.sinew = object.optInt("sinew");
                        measurement.bodyShape = object.optInt("body_shape");
                        measurement.fatFreeWeight = object.optInt("fat_free_weight");
                        status = 0;
                        break;
                    case "60000":
                        measurement.status = 2;
                        status = 6;
                        break;
                    default:
                        measurement.status = 1;
                        status = 1;
                        break;
                }
            } catch (Exception e) {
                status = 1;
                // A decrypt or parse failure returns early and skips the save, but the finally
                // block still reports status 1 to the callback.
                return;
            }
            // 只有请求成功时才注销状态广播
            if (status == 0)
                manager.context.unregisterReceiver(manager.stateReceiver);
            measurement.save(manager.context);
        } catch (Exception ignored) {
        } finally {
            if (callback != null)
                callback.onCompete(status);
        }
    }
}
