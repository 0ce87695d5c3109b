/*
 * Downloads a URL into a file with a blocking OkHttp call on the calling thread, so it must not
 * run on Android's main thread. Results reach the DownloadListener through MainThreadExecutor:
 * progress at most about every 300 ms, and completion or failure after a 500 ms delay. Each
 * running call is kept in activeCalls under its URL so that cancelAll can abort it.
 */
package app.download;

import android.content.Context;

import app.net.http.HttpClientHolder;
import app.thread.MainThreadExecutor;
import app.file.FileDigest;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * APK下载
 *
 */
public class ApkDownloader {
    public OkHttpClient client;

    /**
     * Keyed by URL, so a second download of the same URL replaces the entry for the first one.
     * Entries are removed only after success; cancelAll clears the rest.
     */
    public Map<String, Call> activeCalls;

    public DownloadListener listener;

    /**
     * Formats a percentage with one decimal place, for example 25 becomes "25.0".
     */
    public DecimalFormat progressFormat = new DecimalFormat("##0.0");


    public interface DownloadListener {
        void onFailed(String url);

        void onProgress(String url, String progress);

        void onComplete(String url, String filePath, String mimeType);
    }

    public ApkDownloader(Context context, DownloadListener listener) {
        this.listener = listener;
        activeCalls = new HashMap<>();
        client = HttpClientHolder.getInstance().getClient();
    }

    /**
     * @param url  下载链接
     * @param path 下载目录
     */
    public void download(String url, String path, String fileName) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(path, fileName);
        // A file name that resolves outside the target folder, such as one containing "../", is
        // reported as a failure and nothing is written.
        if (!isInsideDir(dir, file)) {
            if (listener != null) {
                MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(url);
                    }
                }, 500);
            }
            return;
        }
        try {
            if (file.exists()) {
                //覆盖文件
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //从已有文件长度处请求数据
        long pastLength = file.length();
        Request request = new Request.Builder()
                .addHeader("RANGE",
                        "bytes=" + pastLength + "-")
                .url(url)
                .build();
        Call task = client.newCall(request);
        activeCalls.put(url, task);
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            ResponseBody body = task.execute().body();
            if (body == null) {
                if (listener != null) {
                    MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(url);
                        }
                    }, 500);
                }
                return;
            }

            long contentLength = body.contentLength();
            // contentLength is -1 when the server sends no length. With pastLength 0 the total is
            // then -1, so no progress is reported, although the bytes are still written.
            long total = contentLength + pastLength;
            is = body.byteStream();
            fos = new FileOutputStream(file, true);
            byte[] bytes = new byte[4096];
            int length;
            long sum = pastLength;
            long lastTime = System.currentTimeMillis();
            long time;
            while ((length = is.read(bytes)) != -1) {
                if (total > 0 && listener != null) {
                    sum += length;
                    // Example: a total of 2,000,000 and a sum of 500,000 give 25.0, posted as
                    // "25.0". The sum only grows while progress is being reported.
                    float progress = (sum * 100.0f) / total;
                    time = System.currentTimeMillis();
                    // Only a read that comes more than 300 ms after the last posted update sends a
                    // new one, so the last percentage before completion may not be posted.
                    if (time - lastTime > 300) {
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(url, progressFormat.format(progress));
                            }
                        });
                        lastTime = time;
                    }
                }
                fos.write(bytes, 0, length);
            }
            fos.flush();
            activeCalls.remove(url);
            if (listener != null) {
                String mimeType = FileDigest.getMimeType(fileName);
                MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(url, file.getAbsolutePath(), mimeType);
                    }
                }, 500);
            }
        } catch (Exception e) {
            // A cancellation through cancelAll also arrives here as an exception and is reported
            // through onFailed.
            e.printStackTrace();
            if (listener != null) {
                MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(url);
                    }
                }, 500);
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/apk2/x" from matching the base
            // "/data/apk". Canonical paths resolve ".." and symbolic links first. If either path
            // cannot be computed, the file is treated as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 取消所有下载
     */
    public void cancelAll() {
        if (activeCalls != null) {
            for (Call call : activeCalls.values()) {
                call.cancel();
            }
            activeCalls.clear();
        }
    }
}
