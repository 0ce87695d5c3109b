/*
 * Runs file downloads in a started service, one at a time on a background worker. onStartCommand
 * reads the title, folder, file name, url and icon from the intent extras, maps the url to a
 * TaskNotification and queues a DownloadRequest. The worker started in onCreate takes requests in
 * order, records the target path in RecordStore and hands each one to ApkDownloader. The
 * downloader's callbacks look up the url to show a progress, success or failure notification, and
 * pass completion and failure on to DownloadDispatcher. onDestroy stops the worker by clearing
 * running and queuing an empty request.
 */
package com.sm.lib.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import app.download.ApkDownloader;
import app.download.DownloadDispatcher;
import app.notification.NotificationHelper;
import app.record.RecordStore;
import app.thread.MainThreadExecutor;
import app.thread.TaskExecutor;
import app.file.FileDigest;
import app.model.DownloadRecord;

import com.renlemex.ad.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FileDownloadService extends Service {
    public static class TaskNotification {
        public int notificationId;
        public String title;
        public int iconResId;

        public TaskNotification(int notificationId, String title, int iconResId) {
            this.notificationId = notificationId;
            this.title = title;
            this.iconResId = iconResId;
        }
    }

    public static class DownloadRequest {
        public String url;
        public String folderPath;
        public String fileName;

        public DownloadRequest(String url, String folderPath, String fileName) {
            this.url = url;
            this.folderPath = folderPath;
            this.fileName = fileName;
        }
    }

    /**
     * Keyed by url; a second start for the same url replaces the earlier title and icon.
     */
    public Map<String, TaskNotification> downloadTasks;
    public ApkDownloader downloader;
    public boolean running;
    /**
     * Unbounded queue holding requests that are waiting; the request being downloaded has already
     * been taken out.
     */
    public BlockingQueue<DownloadRequest> taskQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        downloadTasks = new HashMap<>();
        taskQueue = new LinkedBlockingQueue<>();
        downloader = new ApkDownloader(this.getApplicationContext(), new ApkDownloader.DownloadListener() {
            @Override
            public void onProgress(String url, String percent) {
                // Urls with no entry, such as after onDestroy clears the map, get no notification
                // update.
                TaskNotification task = downloadTasks.get(url);
                if (null != task) {
                    String content = getString(R.string.download_progress, percent);
                    Notification notification = NotificationHelper.build(task.title, content, task.iconResId, true, null, getApplicationContext());
                    NotificationHelper.show(task.notificationId, notification,getApplicationContext());
                }
            }

            @Override
            public void onComplete(String url, String filePath, String mimeType) {
                // The record removal is posted to the main thread, while the dispatcher call and
                // the notification update run on whichever thread calls onComplete.
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        RecordStore.remove(url, getApplicationContext());
                    }
                });
                DownloadDispatcher.getInstance().notifyComplete(url, filePath, mimeType);
                TaskNotification task = downloadTasks.get(url);
                if (null != task) {
                    String content = getString(R.string.download_success);
                    File file = new File(filePath);
                    Intent intent = FileDigest.getOpenIntent(getApplicationContext(), file, mimeType);
                    // With request code 0 and FLAG_CANCEL_CURRENT, each new success intent cancels
                    // and replaces the previous PendingIntent that uses code 0.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            getApplicationContext(),
                            0,
                            intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    Notification notification = NotificationHelper.build(task.title, content, task.iconResId, true, pendingIntent, getApplicationContext());
                    NotificationHelper.show(task.notificationId, notification,getApplicationContext());
                }
            }

            @Override
            public void onFailed(String url) {
                DownloadDispatcher.getInstance().notifyFailed(url);
                TaskNotification task = downloadTasks.get(url);
                if (null != task) {
                    String content = getString(R.string.download_failed);
                    Notification notification = NotificationHelper.build(task.title, content, task.iconResId, true, null, getApplicationContext());
                    NotificationHelper.show(task.notificationId, notification,getApplicationContext());
                }
            }
        });
        startQueueWorker();
    }

    // Takes queued requests one at a time and hands them to the downloader
    public final void startQueueWorker() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // take() blocks while the queue is empty; onDestroy wakes it with an empty
                // request, and running is checked after each take.
                while (running) {
                    try {
                        DownloadRequest request = taskQueue.take();
                        // Checking again after take keeps the empty request queued by onDestroy,
                        // whose fields are all null, from reaching saveFilePath or the downloader.
                        if (!running) {
                            break;
                        }
                        saveFilePath(request);
                        downloader.download(request.url, request.folderPath, request.fileName);
                    } catch (InterruptedException e) {
                        // An interruption is only logged; the loop goes on while running is true.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        cancelNotification();
        downloadTasks.clear();
        taskQueue.clear();
        // Clearing first and then offering one empty request wakes a take that is blocked, so the
        // worker can see running is false.
        taskQueue.offer(new DownloadRequest(null, null, null));
        downloader.cancelAll();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            String title = bundle.getString("title");
            String folderPath = bundle.getString("folderPath");
            String fileName = bundle.getString("filename");
            // The file name is read under the lowercase key "filename", unlike "folderPath".
            String url = bundle.getString("url");
            int iconResId = bundle.getInt("iconResId");
            // getNotificationId always returns 6660, so every task shares one notification slot
            // and the newest task's notification replaces the one before it.
            int notificationId = getNotificationId();
            TaskNotification task = new TaskNotification(notificationId, title, iconResId);
            // The url is mapped before queuing so that the downloader callbacks can find the task
            // when they fire.
            downloadTasks.put(url, task);

            // A url that is already waiting in the queue is not queued again, but its entry in
            // downloadTasks has still been replaced.
            enqueueTask(new DownloadRequest(url, folderPath, fileName));
        }
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Keeps one record per url. With no record, the target is saved. A record with a different
     * non-null path is replaced, for example /a/x.apk becomes /b/x.apk when folder /b and name
     * x.apk are requested. A matching or null path leaves the record as it is.
     */
    public final void saveFilePath(DownloadRequest request) {
        File file = new File(request.folderPath, request.fileName);
        DownloadRecord record = RecordStore.find(request.url, getApplicationContext());
        if (record != null) {
            if (record.filePath != null && !record.filePath.equals(file.getAbsolutePath())) {
                RecordStore.remove(request.url, getApplicationContext());
                RecordStore.save(new DownloadRecord(request.url, request.fileName, file.getAbsolutePath()), getApplicationContext());
            }
        } else {
            RecordStore.save(new DownloadRecord(request.url, request.fileName, file.getAbsolutePath()), getApplicationContext());
        }
    }

    public final void enqueueTask(DownloadRequest request) {
        try {
            if (!isQueued(request)) {
                taskQueue.put(request);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final boolean isQueued(DownloadRequest request) {
        // Linear scan of the waiting requests only; entries with a null url, like the one queued
        // on destroy, never match.
        for (DownloadRequest r : taskQueue) {
            if (r.url != null && r.url.equals(request.url)) {
                return true;
            }
        }
        return false;
    }

    public final void cancelNotification() {
        // Cancels only the shared 6660 slot, which is the one every task notification uses.
        NotificationHelper.cancel(getNotificationId(),getApplicationContext());
    }

    public final int getNotificationId() {
        return 6660;
    }
}
