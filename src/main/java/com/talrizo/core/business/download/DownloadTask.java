/*
 * Downloads the items of one DownloadInfo one after another on the thread that calls execute. Each
 * item is written into a sibling ".cache" file, which is renamed to the target once the written
 * byte count equals the expected length. execute queues a job per unfinished item, and each job
 * runs downloadImpl, which opens an HTTP connection with a Range header from the saved position,
 * checks the response and hands the stream to progressDownload. The job queue, current job and
 * listener list are guarded by the task's monitor; cancel and cancelAll flag jobs, and the
 * download steps poll that flag. Listener callbacks are posted to BackgroundExecutor's default
 * queue from a snapshot of the weakly held listeners.
 */
package com.talrizo.core.business.download;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.data.WeakReferenceList;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.DeviceNetworkUtils;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class DownloadTask {

    /**
     * Static alias for DownloadInfo.isDownloadFinished, used by isInfoFinished for this task's own
     * info.
     */
    public static final boolean isAllFinish(DownloadInfo downloadInfo) {
        return DownloadInfo.isDownloadFinished(downloadInfo);
    }
    /**
     * The cache path sits beside the target with ".cache" appended, e.g. /a/v.mp4 becomes
     * /a/v.mp4.cache; the String overload builds the same name from a path.
     */
    public static final File getCacheFile(File file) {
        return new File(file.getParent(), file.getName() + ".cache");
    }

    public static final File getCacheFile(String path) {
        return new File(path+".cache");
    }

    /**
     * None of these run on the thread inside execute: every notify method posts them to
     * BackgroundExecutor's default queue, and an exception thrown by a listener is caught and
     * dropped.
     */
    public static interface DownloadListener2 {
        public void onDownloadJobStart(DownloadTask task) ;
        public void onDownloadJobProgressUpdate(DownloadTask task, DownloadItem downloadItem);
        public void onDownloadJobFinished(DownloadTask task) ;
        public void onDownloadJobError(DownloadTask task, DownloadItem downloadItem, int error);
        public void onDownloadJobCancel(DownloadTask task);
    }

    /**
     * One queued unit of work for a single item; cancelled is set by cancel and cancelAll under
     * the task's monitor and polled by downloadImpl and progressDownload between steps.
     */
    private static abstract class DownloadJob implements Runnable {
        DownloadItem item;
        boolean cancelled ;

        public DownloadJob(DownloadItem item) {
            super();
            this.item = item;
        }

    }

    /**
     * No-op listener for callers that only want to handle some of the callbacks.
     */
    public static class EmptyDownloadListener implements DownloadListener2 {

        @Override public void onDownloadJobError(DownloadTask task, DownloadItem job, int error) {
        }

        @Override public void onDownloadJobFinished(DownloadTask task) {
        }

        @Override public void onDownloadJobProgressUpdate(DownloadTask task, DownloadItem job) {
        }

        @Override public void onDownloadJobStart(DownloadTask task) {
        }

        @Override public void onDownloadJobCancel(DownloadTask task) {
        }
    }

    /**
     * Pending jobs in FIFO order; takeNextJob removes from index 0, and cancel removes matching
     * entries.
     */
    private List<DownloadJob> jobQueue = new ArrayList<DownloadJob>();
    private DownloadInfo info;
    /**
     * The job execute is running; cancel and cancelAll flag it and set this back to null.
     */
    private DownloadJob currentJob;

    /**
     * Listeners are held weakly, so one that nothing else references can be collected and is then
     * skipped during dispatch.
     */
    private WeakReferenceList<WeakReference<DownloadListener2>> listeners = new WeakReferenceList<WeakReference<DownloadListener2>>();

    /**
     * True only while execute is draining the queue.
     */
    private boolean running = false;
    /**
     * Set by cancelAll, or by cancel when the queue ends up empty; nothing here resets it, and
     * addListener uses it to replay a cancel.
     */
    private boolean cancelRequested = false;

    public DownloadTask(DownloadInfo info) {
        super();
        this.info = info;
    }

    /**
     * The job returns at once if already cancelled, and any exception is printed and swallowed, so
     * one failing item does not stop the loop in execute.
     */
    private synchronized void addDownloadJob(final DownloadItem downloadItem) {
        jobQueue.add(new DownloadJob(downloadItem) {

            @Override
            public void run() {
                if(cancelled) return;

                try {
                    downloadImpl(this);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queues a job for each item isFinished reports as not done. Called by execute and again by
     * downloadImpl after a length mismatch, so an item already queued can get a second job; that
     * one returns early at the isFinished check if the first completed it.
     */
    private void queueUnfinished() {
        List<DownloadItem> items = info.getItems();
        for(DownloadItem item : items) {
            if(!isFinished(item)) {
                addDownloadJob(item);
            }
        }
    }

    private boolean isInfoFinished() {
        return isAllFinish(this.info);
    };

    /**
     * Downloads one item: it resolves target and cache files, connects with a Range request from
     * the saved position, validates status and length, then streams into the cache file and
     * renames it on success. Each failure path reports a distinct error code through
     * notifyJobError rather than throwing.
     */
    private void downloadImpl(DownloadJob job){
        DownloadItem item = job.item;

        URL url;
        HttpURLConnection conn = null;
        File targetFile;
        File cacheFile;
        try {
            if(job.cancelled) return;

            // isFinished may rename a complete cache file to the target as a side effect.
            if(isFinished(item)) return;

            url = new URL(item.getUrl());
            targetFile = new File(item.getFile());
            File targetFolder = targetFile.getParentFile();
            cacheFile = getCacheFile(targetFile);
            if (!targetFolder.exists()) {
                targetFolder.mkdirs();
            }
            // A position at or past a known length cannot be resumed, so both are zeroed and the
            // request below asks from byte 0.
            if(item.getLength() >0 && item.getPosition()>= item.getLength()) {
                resetInfoItem(item);
            }
            // On a WAP connection without WiFi the carrier proxy is used; if parsing fails or
            // gives no host and port, conn stays null and a direct connection is opened below.
            if (DeviceNetworkUtils.isWapConnection(AppManager.getInstance().getAppContext())
                    && !DeviceNetworkUtils.isWiFiConnected(AppManager.getInstance().getAppContext())) {
                try {
                    String[] parsed = DeviceNetworkUtils.parseHostAndPort(DeviceNetworkUtils.getWapProxy(AppManager.getInstance().getAppContext()));
                    if (parsed != null && parsed.length == 2) {
                        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(parsed[0], Integer.parseInt(parsed[1])));
                        conn = (HttpURLConnection) url.openConnection(proxy);
                    }
                } catch (Exception e) {}
            }
            if (conn == null) {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Resumes from the saved offset: position 4096 sends "bytes=4096-", so the content
            // length returned is the remainder, not the total.
            conn.setRequestProperty("RANGE", "bytes=" + item.getPosition() + "-");
            conn.connect();
            if(job.cancelled) return;

            int httpCode = conn.getResponseCode();

            // Only 200 and 206 continue; any other status is passed to listeners as the error code
            // itself.
            if(!(httpCode == HttpURLConnection.HTTP_OK ||
                    httpCode == HttpURLConnection.HTTP_PARTIAL)) {
                notifyJobError(item, httpCode);
                try{conn.disconnect();}catch(Exception e){}
                return ;
            }

            int newLength = conn.getContentLength();

            // A zero or unknown length cannot be checked against the item, so it is reported as
            // 10003.
            if(newLength <= 0) {
                notifyJobError(item, 10003);
                try{conn.disconnect();}catch(Exception e){}
                return ;
            }

            // A fresh item adopts the server's length as its total.
            if(item.getPosition() <=0L && item.getLength()<=0) {
                item.setLength(newLength);
            }

            // The saved length must equal remaining bytes plus position. With length 10000 and
            // position 4096 a reply of 5904 passes; a server that ignores Range and returns all
            // 10000 fails, so the item is zeroed and requeued to restart from byte 0.
            if(item.getLength() != newLength+item.getPosition()) {
                resetInfoItem(item);
                if(job.cancelled) {
                    try{conn.disconnect();}catch(Exception e){}
                    return;
                }
                queueUnfinished();
                try{conn.disconnect();}catch(Exception e){}
                return ;
            }

            if(job.cancelled) {
                try{conn.disconnect();}catch(Exception e){}
                return;
            }

            InputStream is = conn.getInputStream();
            String encoding = conn.getHeaderField("Content-Encoding");
            // A gzip response is unwrapped so raw file bytes reach the cache file.
            if(encoding!=null && encoding.toLowerCase().contains("gzip")) {
                is = new GZIPInputStream(is);
            }
            // progressDownload returns true only when the final position equals the item's length.
            boolean success = progressDownload(job, is,  cacheFile);
            if(success) {
                // After a one-second pause cancellation is checked again, so a cancel in that
                // window leaves the cache file unrenamed.
                try{Thread.sleep(1000);}catch(Exception e){}
                if(job.cancelled) {
                    try{conn.disconnect();}catch(Exception e){}
                    return;
                }
                try{cacheFile.renameTo(targetFile);}catch(Exception e){};
                try {
                    // Items marked for system insertion are registered as media once the rename
                    // has been attempted.
                    if(item.isInsertToSystem()) {

                        AppUtil.insertMediaToSystem(item.getFile());
                    }
                } catch (Exception e) {
                    // Only in debug builds is the insertion stack trace printed and shown as a
                    // toast on the top activity.
                    if (EventLogger.debugEnabled) {
                        e.printStackTrace();
                        String exceptionInfo = "";
                        StackTraceElement[] stackTrace = e.getStackTrace();
                        for (StackTraceElement aStackTrace : stackTrace) {
                            exceptionInfo += aStackTrace.getClassName() + " : " + aStackTrace.getMethodName() + " : " + aStackTrace.getLineNumber() + "\n";
                        }
                        ViewUtil.showToast(AppManager.getInstance().getTopActivity(), exceptionInfo);
                    }
                }
            }
            else {
                // An incomplete transfer is reported as 10002 unless cancellation caused it.
                if(!job.cancelled) {
                    notifyJobError(item, 10002);
                }
            }
        }
        catch(Exception e) {
            // Any other exception (bad URL, connection or I/O failure) stores its message on the
            // item and reports 10001.
            job.item.message = e.getMessage();
            notifyJobError(job.item, 10001);
            return;
        }
        if(job.cancelled) {
            try{conn.disconnect();}catch(Exception e){}
        }
        else {
            try{conn.disconnect();}catch(Exception e){}
            return;
        }
    }

    /**
     * Size is checked once outside the lock as a fast path and again inside it, because cancel can
     * empty the queue in between.
     */
    private DownloadJob takeNextJob() {
        if(jobQueue.size()>0) {
            synchronized (this) {
                if(jobQueue.size()>0) return jobQueue.remove(0);
            }
        }
        return null;
    }

    /**
     * Each notify method copies the listeners under the monitor, so listeners can be added or
     * removed while callbacks run.
     */
    private void notifyJobCancel() {
        BackgroundExecutor.runOnDefaultQueue(new Runnable() {

            @Override
            public void run() {
                List<WeakReference<DownloadListener2>> copyListeners = new ArrayList<WeakReference<DownloadListener2>>();
                synchronized (DownloadTask.this) {
                    copyListeners.addAll(listeners);
                }
                for (WeakReference<DownloadListener2> listener : copyListeners) {
                    DownloadListener2 l = listener.get();
                    if (l != null) {
                        try {
                            l.onDownloadJobCancel(DownloadTask.this);
                        } catch (Exception e) {}
                    }
                }
            }
        });
    }

    /**
     * An existing target counts as done regardless of its size. Otherwise a cache file whose
     * recorded position equals a positive length, e.g. 5000 of 5000, is renamed to the target and
     * counted done.
     */
    public static boolean isFinished(DownloadItem item) {
        File targetFile = new File(item.getFile());
        File cacheFile = getCacheFile(targetFile);
        if(targetFile.exists()) return true;
        else if (cacheFile.exists()) {
            if (item.getLength() > 0 && item.getLength() == item.getPosition()) {
                cacheFile.renameTo(targetFile);
                return true;
            }
        }
        return false;
    }

    /**
     * The listener list is cleared after the snapshot, so a finished callback reaches each
     * registration once; later listeners learn completion through addListener.
     */
    private void notifyJobFinished() {
        BackgroundExecutor.runOnDefaultQueue(new Runnable() {

            @Override
            public void run() {
                List<WeakReference<DownloadListener2>> copyListeners = new ArrayList<WeakReference<DownloadListener2>>();

                synchronized (DownloadTask.this) {
                    copyListeners.addAll(listeners);
                    listeners.clear();
                }
                for (WeakReference<DownloadListener2> listener : copyListeners) {
                    DownloadListener2 l = listener.get();
                    if (l != null) {
                        try {
                            l.onDownloadJobFinished(DownloadTask.this);
                        } catch (Exception e) {}
                    }
                }
            }
        });
    }

    private void notifyJobStart() {
        BackgroundExecutor.runOnDefaultQueue(new Runnable() {

            @Override
            public void run() {
                List<WeakReference<DownloadListener2>> copyListeners = new ArrayList<WeakReference<DownloadListener2>>();
                synchronized (DownloadTask.this) {
                    copyListeners.addAll(listeners);

                }
                for (WeakReference<DownloadListener2> listener : copyListeners) {
                    DownloadListener2 l = listener.get();
                    if (l != null) {
                        try {
                            l.onDownloadJobStart(DownloadTask.this);
                        } catch (Exception e) {}
                    }
                }
            }
        });
    };

    private void notifyJobError(final DownloadItem job, final int error) {
        BackgroundExecutor.runOnDefaultQueue(new Runnable() {

            @Override
            public void run() {
                List<WeakReference<DownloadListener2>> copyListeners = new ArrayList<WeakReference<DownloadListener2>>();
                synchronized (DownloadTask.this) {
                    copyListeners.addAll(listeners);
                }
                for (WeakReference<DownloadListener2> listener : copyListeners) {
                    DownloadListener2 l = listener.get();
                    if (l != null) {
                        try {
                            l.onDownloadJobError(DownloadTask.this, job, error);
                        } catch (Exception e) {}
                    }
                }
            }
        });
    }

    private void notifyJobProgressUpdate(final DownloadItem job) {
        BackgroundExecutor.runOnDefaultQueue(new Runnable() {

            @Override
            public void run() {
                List<WeakReference<DownloadListener2>> copyListeners = new ArrayList<WeakReference<DownloadListener2>>();
                synchronized (DownloadTask.this) {
                    copyListeners.addAll(listeners);

                }
                for (WeakReference<DownloadListener2> listener : copyListeners) {
                    DownloadListener2 l = listener.get();
                    if (l != null) {
                        try {
                            l.onDownloadJobProgressUpdate(DownloadTask.this, job);
                        } catch (Exception e) {}
                    }
                }
            }
        });
    }

    /**
     * Writes the stream into the cache file at the item's saved position in 4096-byte chunks,
     * updating the position and posting a progress callback after each chunk. Cancellation breaks
     * the loop, leaving a partial position, so the result is false.
     */
    private boolean progressDownload(DownloadJob job, InputStream is,
                                     File targetFile) {
        DownloadItem item = job.item;
        RandomAccessFile raf = null;
        try{
            if(!targetFile.exists()) {
                targetFile.getParentFile().mkdirs();
                targetFile.createNewFile();
            }
            raf = new RandomAccessFile(targetFile, "rw");
            // The file is sized to the full expected length up front, so a resumed write lands at
            // its offset without gaps.
            if(raf.length()!=item.getLength()) raf.setLength(item.getLength());
            long pos = item.getPosition();
            int c;
            byte[] cache = new byte[4096];
            raf.seek(pos);
            outerloop:
            while( (c=is.read(cache, 0, 4096 ))!=-1 ) {
                if(job.cancelled) break outerloop;
                pos += c;
                raf.write(cache, 0, c);
                item.setPosition(pos);
                notifyJobProgressUpdate(item);
            }
            try{raf.close();}catch(Exception e){}
            // E.g. length 8192: two full chunks end at 8192 and give true, while a stream closing
            // at 6000 gives false.
            return item.getPosition() == item.getLength();
        }
        catch(Exception e) {
            try{if(raf!=null) raf.close();}catch(Exception e2){}
            if (EventLogger.debugEnabled) {
                e.printStackTrace();
                ViewUtil.showToast(AppManager.getInstance().getTopActivity(), "download:2:"+e.getMessage());
            }
        }
        return false;
    }

    private void resetInfoItem(DownloadItem item) {
        item.setLength(0L);
        item.setPosition(0L);
    }

    /**
     * After registering, the current outcome is replayed: a finished info fires
     * onDownloadJobFinished, otherwise a requested cancel fires onDownloadJobCancel, so a late
     * listener still learns the result.
     */
    public void addListener(DownloadListener2... listeners) {
        synchronized (this) {
            for(DownloadListener2 l: listeners) {
                if(l!=null && !this.listeners.contains(l)) this.listeners.add(new WeakReference<DownloadTask.DownloadListener2>(l));
            }
        }
        if(isInfoFinished()) {
            notifyJobFinished();
        }
        else if(cancelRequested) {
            notifyJobCancel();
        }
    }

    /**
     * Flags and drops the current and queued jobs whose item URL equals url; a blank or null url
     * does nothing.
     */
    public void cancel(String url) {
        if (url == null || url.trim().length() == 0) {
            return;
        }
        synchronized (this) {
            if (currentJob != null) {
                if (url.equals(currentJob.item.getUrl())) {
                    currentJob.cancelled = true;
                    currentJob = null;
                }
            }
            for (int i = jobQueue.size() - 1; i >= 0; i--) {
                DownloadJob job = jobQueue.get(i);
                if (url.equals(job.item.getUrl())) {
                    job.cancelled = true;
                    jobQueue.remove(i);
                }
            }
        }
        // The queue size is read after the lock is released; once nothing is queued, the whole
        // task counts as cancelled and listeners are told, even if the url matched no job.
        if (jobQueue.size() == 0) {
            this.cancelRequested = true;
            notifyJobCancel();
        }
    }

    /**
     * Flags the current and every queued job before clearing the queue, so a job already running
     * stops at its next check.
     */
    public void cancelAll() {
        synchronized (this) {
            if (currentJob != null) {
                currentJob.cancelled = true;
                currentJob = null;
            }
            Iterator<DownloadJob> iterator = jobQueue.iterator();
            while (iterator.hasNext()) {
                iterator.next().cancelled = true;
            }
            jobQueue.clear();
        }
        this.cancelRequested = true;
        notifyJobCancel();
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public boolean isRunning() {
        return running;
    }

    /** True once a cancel has stopped the work. */
    public boolean isCanceled() {
        return cancelRequested;
    }

    public List<WeakReference<DownloadListener2>> getListeners() {
        return listeners;
    }

    /**
     * Runs synchronously and returns only when the queue is drained. The finished callback fires
     * only if every item is done afterwards; errors and cancellations end with running false and
     * no finished callback.
     */
    public void execute() {
        if (isInfoFinished()) {
            this.running = false;
            notifyJobFinished();
            return;
        }
        this.running = true;
        queueUnfinished();
        notifyJobStart();
        DownloadJob job = null;
        // The queue can grow during the loop when downloadImpl requeues a reset item, and the loop
        // picks those jobs up too.
        while ((job = takeNextJob()) != null) {
            this.currentJob = job;
            job.run();
        }
        this.running = false;
        if (isInfoFinished()) {
            notifyJobFinished();
        }
    }

    /**
     * Takes the listener itself, while the list stores WeakReferences; matching depends on
     * WeakReferenceList.remove.
     */
    public void removeListener(DownloadListener2 listener) {
        if (listener == null) return;
        synchronized (this) {
            listeners.remove(listener);
        }
    }
}
