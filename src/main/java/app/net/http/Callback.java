/*
 * Receives a request's result code, message and data, or an exception.
 */
package app.net.http;

public interface Callback<R> {

    void onResult(int code, String msg, R data);

    void onError(Exception e);

    void onFailure(Exception e);

}
