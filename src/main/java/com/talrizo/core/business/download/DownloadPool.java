/*
 * Queues download tasks and runs them on worker threads, with the number of threads set by the
 * size of the workers array, which is one. addJob drops duplicates: if a task with an equal
 * DownloadInfo is pending or running, the new task's listeners are attached to that task and it is
 * returned; otherwise the new task is queued and a waiter is woken. Each worker takes a task in
 * takeJob, moves it to runningJobs, executes it and removes it. LOCK guards both lists. When Wi-Fi
 * is lost, Wi-Fi-only tasks are cancelled and a notification and a toast follow.
 */
package com.talrizo.core.business.download;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadPool implements NotificationCenter.NotificationListener {
   /**
    * The monitor that guards both lists and on which workers wait.
    */
   private static final Object LOCK = new Object();
   private static DownloadPool INSTANCE = new DownloadPool();
   private List<DownloadTask> pendingJobs;
   private List<DownloadTask> runningJobs;
   private DownloadWorker[] workers;

   DownloadPool() {
      this.pendingJobs = new ArrayList<>();
      this.runningJobs = new ArrayList<>();
      this.workers = new DownloadWorker[1];
      NotificationCenter.getInstance().addListener(this, "NOTIFICATION_WIFI_STATE_CHANGE");
   }

   public static DownloadPool getInstance() {
      return INSTANCE;
   }

   // Blocks until a pending job is available, then hands it out.
   private DownloadTask takeJob() {
      synchronized(LOCK) {
         while(true) {
            if (this.pendingJobs.size() != 0) {
               // Wakes one other thread waiting on LOCK before returning, so it can check the
               // queue as well.
               LOCK.notify();
               return this.pendingJobs.remove(0);
            }

            try {
               // The timed wait checks the queue again every 10 s even without a notify;
               // interrupts are swallowed, so the worker keeps looping.
               LOCK.wait(10000L);
            } catch (InterruptedException e) {
            }
         }
      }
   }

   public DownloadTask addJob(DownloadTask task) {
      // Workers start lazily here, and a slot that is null or stopped is refilled.
      this.ensureWorkers();
      DownloadTask job = this.getJob(task.getInfo());
      if (job != null) {
         // Cleared weak references become null entries in the array that is passed on.
         List<WeakReference<DownloadTask.DownloadListener2>> listeners = task.getListeners();
         if (listeners != null) {
            DownloadTask.DownloadListener2[] ls = new DownloadTask.DownloadListener2[listeners.size()];

            for(int i = 0; i < listeners.size(); ++i) {
               WeakReference<DownloadTask.DownloadListener2> wl = listeners.get(i);
               ls[i] = wl != null ? wl.get() : null;
            }

            job.addListener(ls);
         }

         // Returns the existing task, not the argument, so callers should use the return value.
         return job;
      } else {
         synchronized(LOCK) {
            this.pendingJobs.add(task);
            LOCK.notify();
            return task;
         }
      }
   }

   public void cancelAll() {
      synchronized(LOCK) {
         this.pendingJobs.clear();
         Iterator<DownloadTask> iterator = this.runningJobs.iterator();

         while(iterator.hasNext()) {
            DownloadTask job = iterator.next();
            // Running tasks are cancelled and unlisted; the worker's later remove then finds
            // nothing.
            job.cancelAll();
         }

         this.runningJobs.clear();
      }
   }

   public void cancelWifiOnlyJobs() {
      synchronized(LOCK) {
         // Only Wi-Fi-only pending tasks are dropped; other pending tasks stay queued.
         for(int i = this.pendingJobs.size() - 1; i >= 0; --i) {
            if (this.pendingJobs.get(i).getInfo().isOnlyWifi()) {
               this.pendingJobs.remove(i);
            }
         }

         for(int i = this.runningJobs.size() - 1; i >= 0; --i) {
            DownloadTask job = this.runningJobs.get(i);
            if (job.getInfo().isOnlyWifi()) {
               job.cancelAll();
               this.runningJobs.remove(i);
            }
         }

      }
   }

   public void ensureWorkers() {
      for(int i = 0; i < this.workers.length; ++i) {
         DownloadWorker worker = this.workers[i];
         if (worker == null || worker.stopped) {
            worker = new DownloadWorker("--->>  download : " + i);
            worker.start();
            this.workers[i] = worker;
         }
      }

   }

   public List<DownloadTask> getAllJobs() {
      // A copy made under the lock, pending tasks first, so callers can iterate without holding
      // LOCK.
      ArrayList<DownloadTask> result = new ArrayList<>();
      synchronized(LOCK) {
         result.addAll(this.pendingJobs);
         result.addAll(this.runningJobs);
      }

      return result;
   }

   /**
    * Pending tasks are checked before running ones; the first one whose info is equal wins.
    */
   public DownloadTask getJob(DownloadInfo info) {
      synchronized(LOCK) {
         Iterator<DownloadTask> iterator = this.pendingJobs.iterator();

         while(iterator.hasNext()) {
            DownloadTask job = iterator.next();
            if (job.getInfo().equals(info)) {
               return job;
            }
         }

         iterator = this.runningJobs.iterator();

         while(iterator.hasNext()) {
            DownloadTask job = iterator.next();
            if (job.getInfo().equals(info)) {
               return job;
            }
         }

         return null;
      }
   }

   @Override
   public void onNotification(String type, Object content) {
      // Acts only on a disconnect; reconnecting restarts nothing.
      if (type.equals("NOTIFICATION_WIFI_STATE_CHANGE") && !DeviceNetworkUtils.isWiFiConnected(AppManager.getInstance().getAppContext())) {
         try {
            // Read before cancelling and counts any job, so the toast appears even if none was
            // Wi-Fi-only.
            boolean hasJobs = this.pendingJobs.size() > 0 || this.runningJobs.size() > 0;
            this.cancelWifiOnlyJobs();
            NotificationCenter.getInstance().notify("NOTIFICATION_DOWNLOAD_POOL_CANCEL_JOBS_WHEN_WIFI_DISABLE", (Object)null);
            if (hasJobs) {
               ViewUtil.showToast(AppManager.getInstance().getTopActivity(), "wifi已断开，下载暂停");
            }
         } catch (Exception e) {
         }
      }

   }

   public void removeJob(DownloadTask task) {
      synchronized(LOCK) {
         this.pendingJobs.remove(task);
         this.runningJobs.remove(task);
      }
   }

   /**
    * Defaults to full-URL matching.
    */
   public DownloadTask getJob(String url) {
      return this.getJob(url, true);
   }

   public DownloadTask getJob(String url, boolean isFull) {
      synchronized(LOCK) {
         Iterator<DownloadTask> iterator = this.pendingJobs.iterator();

         while(iterator.hasNext()) {
            DownloadTask job = iterator.next();
            if (DownloadInfo.isMatchUrl(job.getInfo(), isFull, new String[]{url})) {
               return job;
            }
         }

         iterator = this.runningJobs.iterator();

         while(iterator.hasNext()) {
            DownloadTask job = iterator.next();
            if (DownloadInfo.isMatchUrl(job.getInfo(), isFull, new String[]{url})) {
               return job;
            }
         }

         return null;
      }
   }

   public DownloadTask getJob(List<String> urls, boolean isFull) {
      synchronized(LOCK) {
         Iterator<DownloadTask> iterator = this.pendingJobs.iterator();

         while(iterator.hasNext()) {
            DownloadTask job = iterator.next();
            if (DownloadInfo.isMatchUrl(job.getInfo(), isFull, urls.toArray(new String[0]))) {
               return job;
            }
         }

         iterator = this.runningJobs.iterator();

         while(iterator.hasNext()) {
            DownloadTask job = iterator.next();
            if (DownloadInfo.isMatchUrl(job.getInfo(), isFull, urls.toArray(new String[0]))) {
               return job;
            }
         }

         return null;
      }
   }

   class DownloadWorker extends Thread {
      /**
       * ensureWorkers reads this to decide whether to replace the worker.
       */
      private boolean stopped;

      public DownloadWorker(String name) {
         super(name);
      }

      @Override
      public void run() {
         while(!this.stopped) {
            try {
               DownloadTask task = DownloadPool.this.takeJob();
               synchronized(DownloadPool.LOCK) {
                  // Listed as running before execute so that getJob and the cancel methods see it
                  // while it runs.
                  DownloadPool.this.runningJobs.add(task);
               }

               try {
                  // Swallows anything the task throws so that one failure does not end the worker
                  // loop.
                  task.execute();
               } catch (Throwable e) {
               }

               synchronized(DownloadPool.LOCK) {
                  // Removed after execute whatever the outcome.
                  DownloadPool.this.runningJobs.remove(task);
               }
            } catch (Throwable e) {
            }
         }

      }
   }
}
