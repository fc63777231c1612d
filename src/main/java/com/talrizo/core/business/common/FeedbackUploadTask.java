/*
 * Sends a user feedback message with an optional image. When an image path is given, the image is
 * uploaded first, and a failed upload ends the task with a null bean. When bad video URLs are
 * given, the first one is resolved through HttpUtil before sending, and the result is attached to
 * the request along with the whole URL list. Otherwise the request is sent at once. On both paths
 * the answer goes unchanged to the caller's callback.
 */
package com.talrizo.core.business.common;

import android.content.Context;

import com.talrizo.core.api.PlainAction;
import com.talrizo.core.api.feedback.FeedbackRequest;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.BiCallback;
import com.talrizo.core.data.ImageLocal;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.HttpUtil;
import com.talrizo.core.util.MediaFileUtil;
import com.talrizo.core.util.PhotoUtil;

import java.util.List;

class FeedbackUploadTask implements Runnable {
  final ContextManager contextManager;
  
  final String imagePath;
  
  final Context context;
  
  final ActionTask.ResultCallback callback;
  
  final List badUrls;
  
  final String content;
  
  final Long topicId;
  
  final Long feedId;
  
  final Integer type;
  
  FeedbackUploadTask(ContextManager contextManager, String imagePath, Context context, ActionTask.ResultCallback callback, List badUrls, String content, Long topicId, Long feedId, Integer type) {
    this.contextManager = contextManager;
    this.imagePath = imagePath;
    this.context = context;
    this.callback = callback;
    this.badUrls = badUrls;
    this.content = content;
    this.topicId = topicId;
    this.feedId = feedId;
    this.type = type;
  }
  
  @Override
  public void run() {
    ImageLocal image = null;
    if (this.imagePath != null)
      image = new ImageLocal(MediaFileUtil.getFixedLocalImageName(this.imagePath)); 
    // A failed image upload stops here: the callback gets a null request, a new PlainAction and a
    // null bean, and no feedback is sent.
    if (image != null && !PhotoUtil.uploadPhotos(this.context, image)) {
      if (this.callback != null)
        this.callback.actionFinished(null, new PlainAction(), null); 
      return;
    } 
    if (this.badUrls != null && this.badUrls.size() > 0) {
      String url = (String)this.badUrls.get(0);
      // The request is built later, inside LocationCallback, once the lookup for the first URL
      // returns.
      HttpUtil.queryIpWithUrl(url, new LocationCallback(image, url));
    } else {
      FeedbackRequest request = new FeedbackRequest(this.context, this.content, this.topicId, this.feedId, this.type, this.imagePath, (image != null) ? image.getSizeUpload() : null, null, null);
      ActionTask.execute(request, ResponseBean.class, new ResultHandler());
    } 
  }
  
  class LocationCallback implements BiCallback<String, Long> {
    @Override
    public void callback(String value1, Long value2) {
      // The location text is the first URL, a colon, then value1/value2 when both came back, or a
      // fixed timeout text when either is missing. For example, URL u with values a and 35 gives
      // u:a/35.
      FeedbackRequest request = new FeedbackRequest(FeedbackUploadTask.this.context, FeedbackUploadTask.this.content, FeedbackUploadTask.this.topicId, FeedbackUploadTask.this.feedId, FeedbackUploadTask.this.type, FeedbackUploadTask.this.imagePath, (LocationCallback.this.local != null) ? LocationCallback.this.local.getSizeUpload() : null, FeedbackUploadTask.this.badUrls, LocationCallback.this.firstBadUrl + ":" + ((value1 != null && value2 != null) ? (value1 + "/" + value2) : "ping超时"));
      ActionTask.execute(request, ResponseBean.class, new ResultHandler());
    }
    
    /**
     * Refers to itself here, not to the outer ResultHandler, and forwards the answer the same way.
     */
    class ResultHandler implements ActionTask.ResultCallback<ResponseBean> {
      @Override
      public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
        if (FeedbackUploadTask.this.callback != null)
          FeedbackUploadTask.this.callback.actionFinished(request, response, responseBean); 
      }
    }
    
    final ImageLocal local;
    
    final String firstBadUrl;
    
    LocationCallback(ImageLocal local, String firstBadUrl) {
      this.local = local;
      this.firstBadUrl = firstBadUrl;
    }
  }
  
  class ResultHandler implements ActionTask.ResultCallback<ResponseBean> {
    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
      if (FeedbackUploadTask.this.callback != null)
        FeedbackUploadTask.this.callback.actionFinished(request, response, responseBean); 
    }
  }
}
