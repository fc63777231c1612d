/*
 * Receives WeChat's reply after a payment and forwards payment results to the pay instance of
 * IWeChatApi. It makes sure that instance has an SDK handle and passes each incoming intent to it.
 * It finishes itself after every response.
 */
package com.valnovio.talrizo.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivityPh implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init does nothing when the pay instance already has a handle, and otherwise creates one
        // here with the application context.
        IWeChatApi.getPayInstance().init(AppManager.getInstance().getAppContext());
        wxApi = IWeChatApi.getPayInstance().getApi();

        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest intent before it is handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        if (resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX) {
            IWeChatApi.getPayInstance().handlePayResult(resp);
        }
        // Finishes for every response, including types that are not forwarded.
        this.finish();
    }
}
