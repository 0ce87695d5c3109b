/*
 * Runs one HTTP request per execute call. It optionally redirects the SDK's hosts to a local
 * server and lets the subclass transform the URL with encode. It then sends a GET or a JSON POST
 * through the shared OkHttpClient and passes the body through decode before reporting it.
 * Subclasses supply only encode and decode; the client is given once and reused for every call.
 */
package app.net.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a request with OkHttp and hands the decoded body to the callback, on OkHttp's thread.
 */
public abstract class UrlResolver {

    /**
     * The SDK's server hosts; the system property qqj.server (e.g. http://localhost:8765) sends
     * their requests to that address instead.
     */
    public static final String SERVER_HOSTS = "^https?://(api|user|ad)\\.service\\.example";

    /**
     * Given by the constructor and used for every request; execute never replaces it.
     */
    public OkHttpClient client;

    public interface Callback {

        void onResponse(String body);

        /**
         * 无响应
         */
        void onError(Exception e);

        /**
         * 响应码不是 2xx
         */
        void onFailure(Exception e);
    }

    public UrlResolver(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Applied to the full URL after any host rewrite, just before the request is built.
     */
    public abstract String encode(String url);

    /**
     * Applied to the raw body of a 2xx response; its result is what onResponse receives.
     */
    public abstract String decode(String body);

    /**
     * Method 100 is a GET with the query already in the url, any other a POST of json.
     */
    public void execute(String url, int method, String json, final Callback callback) {
        String server = System.getProperty("qqj.server");
        if (server != null && !server.isEmpty()) {
            url = url.replaceFirst(SERVER_HOSTS, server);
        }
        Request.Builder builder = new Request.Builder().url(encode(url));
        // Without a body OkHttp sends a GET, so method 100 ignores json.
        if (method != 100) {
            builder.post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8")));
        }
        client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // The status code goes into the message, e.g. "HTTP 404".
                        callback.onFailure(new IOException("HTTP " + response.code()));
                        return;
                    }
                    callback.onResponse(decode(response.body().string()));
                } catch (IOException e) {
                    callback.onError(e);
                } finally {
                    // Closing the response releases the connection on every path, including after
                    // an error.
                    response.close();
                }
            }
        });
    }
}
