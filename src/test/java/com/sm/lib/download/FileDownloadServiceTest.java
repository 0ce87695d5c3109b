/*
 * Runs FileDownloadService against the test server and checks its queue, notifications, download
 * records and failure paths. setUp resets the singletons and gives a fresh DownloadDispatcher an
 * observer that appends one line to told per completion or failure. told(n) waits for those lines
 * while advancing the main looper's clock. intent builds the extras a start needs, and text reads
 * notification 6660 as title and text.
 */
package com.sm.lib.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import app.download.DownloadDispatcher;
import app.download.ProgressObserver;
import app.record.RecordStore;
import app.thread.TaskExecutor;

import com.renlemex.ad.R;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import testing.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadServiceTest {
    Context app = RuntimeEnvironment.getApplication();
    File dir = new File(app.getCacheDir(), "qqjdown");
    NotificationManager nm = app.getSystemService(NotificationManager.class);
    List<String> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        // Clearing the static instance leaves this test's observer as the dispatcher's only one.
        DownloadDispatcher.instance = null;
        DownloadDispatcher.getInstance().observers.add(new ProgressObserver() {
            @Override
            public void onFailed(String url) {
                told.add("failed " + url);
            }

            @Override
            public void onComplete(String url, String path, String mimeType) {
                told.add(url + " " + path + " " + mimeType);
            }
        });
    }

    Intent intent(String url, String fileName) {
        return new Intent(app, FileDownloadService.class).putExtra("title", "西部冒险")
                .putExtra("folderPath", dir.getPath()).putExtra("filename", fileName)
                .putExtra("url", url).putExtra("iconResId", R.mipmap.qqj_sdk_ic_qqj_down);
    }

    /** Runs the main looper, its clock too, until the observers have been told n times. */
    void told(int n) {
        TestEnv.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return told.size() >= n;
        });
    }

    String text() {
        Notification n = shadowOf(nm).getNotification(6660);
        return n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void queuesEachUrlOnceDownloadsOneAtATimeAndStopsOnDestroy() throws Exception {
        String url = TestEnv.server.url() + "/files/game1.apk";
        File games = new File(app.getFilesDir(), "games"); // a folder outside the cache
        File apk = new File(games, "game1.apk");
        ServiceController<FileDownloadService> service = Robolectric.buildService(FileDownloadService.class,
                intent(url, "game1.apk").putExtra("folderPath", games.getPath())).create().startCommand(0, 1);
        // 281 bytes is the full size of game1.apk as served. Right after the file completes, a
        // record for the url still names it.
        TestEnv.idleUntil(() -> apk.length() == 281);
        assertEquals(apk.getPath(), RecordStore.find(url, app).filePath);
        told(1);
        assertEquals(url + " " + apk.getPath() + " application/vnd.android.package-archive", told.get(0));
        // Once the observers have been told, the record is gone.
        assertNull(RecordStore.find(url, app));
        assertEquals("西部冒险 下载完成，点击打开", text());
        // Sending the finished notification's content intent opens the file through the app's
        // provider, here under its files root.
        shadowOf(nm).getNotification(6660).contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("content://com.rallelio.westplane.provider/files/games/game1.apk", open.getDataString());

        // A socket that accepts connections but never answers keeps one download busy. The
        // ten-second timeout makes accept throw instead of hanging.
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(10000);
            String slow = "http://localhost:" + silent.getLocalPort() + "/slow.apk";
            service.withIntent(intent(slow, "slow.apk")).startCommand(0, 2);
            // Returns once the service has connected, so the slow download is running before game2
            // is started.
            silent.accept();
            String other = TestEnv.server.url() + "/files/game2.apk";
            service.withIntent(intent(other, "game2.apk")).startCommand(0, 3);
            // Starting the same url twice queues it once, so one task is waiting behind the slow
            // download.
            service.withIntent(intent(other, "game2.apk")).startCommand(0, 4);
            assertEquals(1, service.get().taskQueue.size());

            // Destroy stops the running download, which is reported as a failure for the slow url.
            // It also removes the notification, and the queued game2 is never written.
            service.destroy();
            told(2);
            assertEquals("failed " + slow, told.get(1));
            assertEquals(0, shadowOf(nm).size());
            assertFalse(new File(dir, "game2.apk").exists());
        }
    }

    @Test
    public void failsOnANameOutsideItsFolderOrAnUnreachableUrlAndItsIdleWorkerEndsOnDestroy() {
        // A pool the test can inspect replaces TaskExecutor's executor, so the test can see its
        // worker go idle after destroy.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        TaskExecutor.getInstance().executor = pool;
        String url = TestEnv.server.url() + "/files/game1.apk";
        ServiceController<FileDownloadService> service =
                Robolectric.buildService(FileDownloadService.class, intent(url, "../game1.apk")).create().startCommand(0, 1);
        told(1);
        assertEquals("failed " + url, told.get(0));
        assertEquals("西部冒险 下载失败", text());
        assertFalse(new File(app.getCacheDir(), "game1.apk").exists());

        // Nothing is expected to listen on this local port, so the connection fails and is
        // reported the same way.
        String unreachable = "http://localhost:1/game2.apk";
        service.withIntent(intent(unreachable, "game2.apk")).startCommand(0, 2);
        told(2);
        assertEquals("failed " + unreachable, told.get(1));
        assertEquals("西部冒险 下载失败", text());

        service.destroy();
        // The worker must finish once the service is destroyed, and idleUntil fails the test after
        // ten seconds otherwise.
        TestEnv.idleUntil(() -> pool.getActiveCount() == 0);
    }
}
