/*
 * Keeps one process-wide holder for a lazily built OkHttpClient that uses 20-second connect, read
 * and write timeouts and retries on connection failure.
 */
package app.net.http;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * 网络请求客户端
 */
public class HttpClientHolder {

    public OkHttpClient client;

    /**
     * Double-checked locking on the class; volatile makes the fully built holder visible to other
     * threads.
     */
    public static volatile HttpClientHolder instance;

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Built on the first call and then reused, so every caller shares the same OkHttpClient.
     */
    public OkHttpClient getClient() {
        if (client == null) { // 如果没有实例化，则初始化
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return client;
    }

}
