/*
 * A UrlResolver that passes outgoing URLs through UrlCodec.encode and response bodies through
 * UrlCodec.decode.
 */
package app.net.http;

import app.util.UrlCodec;
import okhttp3.OkHttpClient;

public class SecureUrlResolver extends UrlResolver {

    public SecureUrlResolver(OkHttpClient client) {
        super(client);
    }

    @Override
    public String encode(String url) {
        return UrlCodec.encode(url);
    }

    @Override
    public String decode(String body) {
        return UrlCodec.decode(body);
    }
}
