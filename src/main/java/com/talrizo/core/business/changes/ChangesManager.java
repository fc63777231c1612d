/*
 * Keeps the newest change summary from the server and the last follow-feed id the user has seen,
 * and derives from the two whether there is unseen follow-feed content. initImpl restores the seen
 * ids from a file, and startQueryChanges installs a repeating task that calls queryChanges only
 * while logged in. A successful query replaces latestChanges and posts an infos-change
 * notification. setFeedFollowLastestId moves the seen id forward, posts a badge update and saves
 * the ids on a background queue, and release resets both values to empty.
 */
package com.talrizo.core.business.changes;

import android.content.Context;

import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.data.LastIds;
import com.talrizo.core.bean.response.InfosChangeResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.h.j.startup.QueryLatestInfoChangeAction;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;

public class ChangesManager extends InitOnceBusiness {
   private static final ChangesManager INSTANCE = new ChangesManager();
   /**
    * Null until a query succeeds and again after release; hasNewChanges treats null as nothing
    * new.
    */
   private InfosChangeResponseBean latestChanges;
   private LastIds lastIds = new LastIds();
   /**
    * Holds the current polling task so that a later startQueryChanges can stop it first.
    */
   ScheduledTask changeTimer;

   public static ChangesManager getInstance() {
      return INSTANCE;
   }

   private void storeLastIds(Context context) {
      FileUtil.save(context, "KEY_FILE_LAST_IDS", this.lastIds);
   }

   @Override
   public void release() {
      this.lastIds = new LastIds();
      this.latestChanges = null;
   }

   public boolean hasNewChanges() {
      // A seen id of zero or less counts as nothing seen yet and gives false. Example: seen 40,
      // server 45 gives true; seen 0 gives false.
      if (this.lastIds != null && this.lastIds.getLastFollowFeedId() > 0L && this.latestChanges != null) {
         if (this.latestChanges.getLastFollowFeedId() > this.lastIds.getLastFollowFeedId()) {
            return true;
         }
      }

      return false;
   }

   @Override
   protected void initImpl(Context context) {
      LastIds oldLastIds = FileUtil.loadObject(context, "KEY_FILE_LAST_IDS", LastIds.class);
      if (oldLastIds != null) {
         this.lastIds = oldLastIds;
      }

   }

   public void queryChanges(Context context, final ActionTask.ResultCallback<InfosChangeResponseBean> callback) {
      ActionTask.execute(new QueryLatestInfoChangeAction(context), InfosChangeResponseBean.class, new ActionTask.ResultCallback<InfosChangeResponseBean>() {
         @Override
         public void actionFinished(ActionRequest action, ActionResponse response, InfosChangeResponseBean result) {
            // A failed result leaves the previous latestChanges in place, but the caller's
            // callback still receives it.
            if (ResponseBean.isSuccess(result)) {
               ChangesManager.this.latestChanges = result;
               NotificationCenter.getInstance().notify("NOTIFICATION_CONTEXT_INFOS_CHANGE", (Object)null);
            }

            if (callback != null) {
               callback.actionFinished(action, response, result);
            }

         }
      });
   }

   public void setFeedFollowLastestId(final Context context, long lastestId) {
      if (this.latestChanges != null) {
         // Example: caller passes 10 while the server reports 12, so 12 is stored and
         // hasNewChanges turns false.
         lastestId = Math.max(lastestId, this.latestChanges.getLastFollowFeedId());
      }

      long oldId = this.lastIds.getLastFollowFeedId();
      this.lastIds.setLastFollowFeedId(lastestId);
      // The notification and the file write happen only when the stored id actually changed.
      if (oldId != this.lastIds.getLastFollowFeedId()) {
         NotificationCenter.getInstance().notify("NOTIFICATION_BADGE_UPDATE", (Object)null);
         BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
               ChangesManager.this.storeLastIds(context);
            }
         });
      }

   }

   // Polls for changes every five minutes while logged in.
   public void startQueryChanges(final Context context) {
      // Stops the previous task so that repeated calls leave a single poller.
      if(changeTimer !=null) changeTimer.stop();
      TaskScheduler.schedule(changeTimer = new ScheduledTask() {
         @Override
         public void onTick() {
            if (ContextManager.getInstance().isLoggedIn()) {
               ChangesManager.this.queryChanges(context.getApplicationContext(), null);
            }

         }
      }, 0L, 300000L);
   }
}
