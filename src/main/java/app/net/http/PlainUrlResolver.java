package app.net.http;

import c.w;

public class PlainUrlResolver extends UrlResolver {

    public PlainUrlResolver(w client) {
        super(client);
    }

    /**
     * Identity mapping: encode and decode both return their input as given.
     */
    @Override
    public String encode(String url) {
        return url;
    }

    @Override
    public String decode(String baseUrl) {
        return baseUrl;
    }
}
