/*
 * Uploads one body-measurement record off the calling thread. When the record's photo has changed,
 * the photo is uploaded first, and a failed photo upload ends the task with a null bean. Otherwise
 * the record goes to the server. On a successful answer, ResultHandler clears the photo flag, adds
 * the record to the manager's cache, passes it to SyllabusManager and posts a modify notification,
 * all before the caller's callback runs. A record dated today with a positive weight also sends
 * the weight as a user-info update.
 */
package com.talrizo.core.business.common;

import android.content.Context;

import com.talrizo.core.api.PlainAction;
import com.talrizo.core.api.bodymeasurement.ModifyBodyMeasurementsRequest;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.body.BodyMeasurements;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.syllabus.SyllabusManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.PhotoUtil;
import com.talrizo.core.util.TimeUtils;

class BodyMeasurementsUploadTask implements Runnable {
  final ContextManager contextManager;
  
  final BodyMeasurements bodyMeasurements;
  
  final Context context;
  
  final ActionTask.ResultCallback callback;
  
  /**
   * Holds the manager so the answer handler can reach its body-measurement cache and send the
   * weight update; callback may be null.
   */
  BodyMeasurementsUploadTask(ContextManager contextManager, BodyMeasurements bodyMeasurements, Context context, ActionTask.ResultCallback callback) {
    this.contextManager = contextManager;
    this.bodyMeasurements = bodyMeasurements;
    this.context = context;
    this.callback = callback;
  }
  
  @Override
  public void run() {
    // The photo is sent before the record because the record refers to it only by photo id; the
    // flag is cleared right after a good upload so the photo is not sent again by a retry.
    if (this.bodyMeasurements.isPhotoChanged()) {
      if (!PhotoUtil.uploadPhotos(this.context, this.bodyMeasurements.getPhotoId())) {
        // A failed photo upload reaches the caller as a null request, a new PlainAction as
        // response and a null bean, and no measurement request is sent.
        if (this.callback != null)
          this.callback.actionFinished(null, new PlainAction(), null); 
        return;
      } 
      this.bodyMeasurements.setPhotoChanged(false);
    } 
    ModifyBodyMeasurementsRequest request = new ModifyBodyMeasurementsRequest(this.context, this.bodyMeasurements.getWeight(), this.bodyMeasurements.getBfr(), this.bodyMeasurements.getBust(), this.bodyMeasurements.getWaist(), this.bodyMeasurements.getHips(), this.bodyMeasurements.getUpperArm(), this.bodyMeasurements.getThigh(), this.bodyMeasurements.getShin(), this.bodyMeasurements.getPhotoId(), (this.bodyMeasurements == null) ? null : Long.valueOf(this.bodyMeasurements.getDate().getTime()));
    ActionTask.execute(request, ResponseBean.class, new ResultHandler(this));
    // The weight update is queued right after the measurement request, without waiting for its
    // answer. The stored weight is divided by 1000 and formatted with one decimal, so 65300
    // becomes 65.3.
    if (TimeUtils.isToday(this.bodyMeasurements.getDate()) && this.bodyMeasurements.getWeight() > 0)
      this.contextManager.requestUpdateUserInfo(this.context, "weight", FormatUtil.formatNumberWithDecimal(this.bodyMeasurements.getWeight() / 1000.0F, 1), null); 
  }
  
  class ResultHandler implements ActionTask.ResultCallback<ResponseBean> {
    @Override
    public void actionFinished(final ActionRequest request, final ActionResponse response, final ResponseBean responseBean) {
      // Handling moves to the default background queue, so the cache update, syllabus update and
      // notification run there, and the caller's callback runs after them on the same queue.
      BackgroundExecutor.runOnDefaultQueue(new Runnable() {
            @Override
            public void run() {
              if (ResponseBean.isSuccess(responseBean)) {
                // The flag is cleared again on success because the same record object is what goes
                // into the cache.
                BodyMeasurementsUploadTask.ResultHandler.this.task.bodyMeasurements.setPhotoChanged(false);
                BodyMeasurementsCache.addBms(BodyMeasurementsUploadTask.ResultHandler.this.task.contextManager.bodyMeasurementsCache, BodyMeasurementsUploadTask.ResultHandler.this.task.bodyMeasurements);
                SyllabusManager.getInstance().updateBodyMeasurements(BodyMeasurementsUploadTask.ResultHandler.this.task.bodyMeasurements);
                NotificationCenter.getInstance().notify("NOTIFICATION_BODY_MEASURES_MODIFY", null);
              } 
              if (BodyMeasurementsUploadTask.ResultHandler.this.task.callback != null)
                BodyMeasurementsUploadTask.ResultHandler.this.task.callback.actionFinished(request, response, responseBean); 
            }
          });
    }
    
    final BodyMeasurementsUploadTask task;
    
    ResultHandler(BodyMeasurementsUploadTask task) {
      this.task = task;
    }
  }
}
