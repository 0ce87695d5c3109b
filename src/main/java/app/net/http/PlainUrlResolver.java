/*
 * A UrlResolver whose encode and decode return the URL and the body unchanged.
 */
package app.net.http;

import okhttp3.OkHttpClient;

public class PlainUrlResolver extends UrlResolver {

    public PlainUrlResolver(OkHttpClient client) {
        super(client);
    }

    @Override
    public String encode(String url) {
        return url;
    }

    @Override
    public String decode(String body) {
        return body;
    }
}
