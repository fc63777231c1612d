/*
 * Handles the reply to binding the user to the device. On success it records the login with the
 * user and token from the earlier login bean. It then queries primary info and reports through
 * BindDoneRunnable. On failure it reports to the caller at once.
 */
package com.talrizo.core.business.login;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class BindResultCallback implements ActionTask.ResultCallback<ResponseBean> {

    final UserResponseBean bean;
    final TokenBindCallback tokenBindCallback;

    BindResultCallback(TokenBindCallback tokenBindCallback, UserResponseBean bean) {
        this.tokenBindCallback = tokenBindCallback;
        this.bean = bean;
    }

    @Override
    public void actionFinished(final ActionRequest request, final ActionResponse response,
                               ResponseBean result) {
        if(ResponseBean.isSuccess(result)){
            tokenBindCallback.loginManager.handleLoginSuccess(tokenBindCallback.context, bean.getUser(), bean.getUser().getToken());
            tokenBindCallback.loginManager.queryPrimaryInfo(tokenBindCallback.context,false,  new BindDoneRunnable(this, request, response));
        }else{
            if (tokenBindCallback.callback != null) {
                // In this branch the success test is always false, so the caller gets null in
                // place of the user bean.
                tokenBindCallback.callback.actionFinished(request, response, ResponseBean.isSuccess(result) ? bean : null);
            }
        }
    }
}
