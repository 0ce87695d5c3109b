package app.net.http;

import c.w;

import java.util.concurrent.TimeUnit;

/**
 * 网络请求客户端
 */
public class HttpClientHolder {

    /**
     * Stays null until getClient is first called.
     */
    public w client;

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
     * Built on the first call and then reused, so every caller shares the same w.
     */
    public w getClient() {
        if (client == null) { // 如果没有实例化，则初始化
            client = new w.b_2()
                    .a(20, TimeUnit.SECONDS)
                    .b(20, TimeUnit.SECONDS)
                    .c(20, TimeUnit.SECONDS)
                    .b(true)
                    .a();
        }
        return client;
    }

}
