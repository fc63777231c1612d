/*
 * Sends a map of user fields to the server and, on success, applies the same values to the stored
 * user. When the map has an "avatar" key, the image named there is uploaded first, and a failed
 * upload answers with a NetworkErrorResponse without sending the update. ResultHandler merges the
 * sent values into the current user through JSON, renaming four server keys to the bean's field
 * names. It then sets and saves the user before passing the server's answer to the caller's
 * callback.
 */
package com.talrizo.core.business.common;

import android.content.Context;

import com.talrizo.core.api.CachedAction;
import com.talrizo.core.api.update.UpdateRequest;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.PhotoUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoUpdateTask implements Runnable {
  final ContextManager contextManager;
  
  final Map params;
  
  final Context context;
  
  final ActionTask.ResultCallback callback;
  
  final boolean autoHandlePopupMessage;
  
  UserInfoUpdateTask(ContextManager contextManager, Map params, Context context, ActionTask.ResultCallback callback, boolean autoHandlePopupMessage) {
    this.contextManager = contextManager;
    this.params = params;
    this.context = context;
    this.callback = callback;
    this.autoHandlePopupMessage = autoHandlePopupMessage;
  }
  
  @Override
  public void run() {
    // Only the avatar needs an upload before the update, since the update refers to the image by
    // its name.
    if (this.params.containsKey("avatar") && 
      !PhotoUtil.uploadPhotos(this.context, (String)this.params.get("avatar"))) {
      if (this.callback != null)
        this.callback.actionFinished(null, new CachedAction(), 
            new NetworkErrorResponse()); 
      return;
    } 
    UpdateRequest updateRequest = new UpdateRequest(this.context, this.params);
    updateRequest.setAutoHandlePopupMessage(this.autoHandlePopupMessage);
    ActionTask.execute(updateRequest, ResponseBean.class, new ResultHandler());
  }
  
  /**
   * A ResponseBean whose message is always the fixed text below; its other fields are those of a
   * new ResponseBean.
   */
  class NetworkErrorResponse extends ResponseBean {
    @Override
    public String getMessage() {
      return "网路错误或手机时间不正确";
    }
  }
  
  class ResultHandler implements ActionTask.ResultCallback<ResponseBean> {
    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
      if (response.isSuccess() && responseBean != null && responseBean.isSuccess())
        try {
          // The current user is turned into JSON so each sent value can be laid over it by name
          // and the result read back as a UserBean.
          JSONObject jo = new JSONObject(JsonUtil.toJsonString(UserInfoUpdateTask.this.contextManager.getCurrentUser()));
          for (Map.Entry<String, String> entry : (Iterable<Map.Entry<String, String>>)UserInfoUpdateTask.this.params.entrySet()) {
            // Four server keys differ from the bean's field names and are renamed; for example
            // train_goal=2 becomes trainGoal=2, while any other key, such as avatar, is copied as
            // it is.
            if (entry.getKey().equals("train_frequency")) {
              jo.put("trainFrequency", entry.getValue());
              continue;
            } 
            if (entry.getKey().equals("train_base")) {
              jo.put("trainBase", entry.getValue());
              continue;
            } 
            if (entry.getKey().equals("train_goal")) {
              jo.put("trainGoal", entry.getValue());
              continue;
            } 
            if (entry.getKey().equals("s_adcode")) {
              jo.put("adcode", entry.getValue());
              continue;
            } 
            jo.put(entry.getKey(), entry.getValue());
          } 
          UserBean user = JsonUtil.fromJsonString(jo.toString(), UserBean.class);
          // setUser posts NOTIFICATION_USER_UPDATE and store saves the user and token, both before
          // the caller's callback runs.
          UserInfoUpdateTask.this.contextManager.setUser(user);
          UserInfoUpdateTask.this.contextManager.store(UserInfoUpdateTask.this.context);
        } catch (JSONException e) {}  
      if (UserInfoUpdateTask.this.callback != null)
        UserInfoUpdateTask.this.callback.actionFinished(request, response, responseBean); 
    }
  }
}
