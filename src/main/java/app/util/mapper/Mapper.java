package app.util.mapper;

import app.net.http.Callback;

/**
 * Maps params of type P to a result of type R, delivered through the callback.
 */
public interface Mapper<P, R> {

    void request(P params, Callback<R> callback);
}
