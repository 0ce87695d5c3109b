/*
 * Gives each endpoint class its HTTP plumbing; a subclass supplies the URL and its concrete Params
 * and Results types. request serializes the params with GSON, appends them as a query string when
 * getMethod returns 100, and sends through SecureUrlResolver or PlainUrlResolver as
 * useAlternateClient chooses. CallbackWrapper reads code and msg from the reply on the main thread
 * and parses the body into R only when code is 0. onError and onFailure are passed straight
 * through without switching threads.
 */
package com.renlemex.api;

import app.data.json.annotation.JsonKey;
import app.net.http.Callback;
import app.net.http.HttpClientHolder;
import app.net.http.PlainUrlResolver;
import app.net.http.SecureUrlResolver;
import app.net.http.UrlResolver;
import app.thread.MainThreadExecutor;
import app.util.mapper.Mapper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApi<P, R> implements Mapper<P, R> {

    /**
     * Fields carrying @JsonKey are written and read under its value, the others under their name.
     */
    public static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(field -> {
        JsonKey key = field.getAnnotation(JsonKey.class);
        return key != null ? key.value() : FieldNamingPolicy.IDENTITY.translateName(field);
    }).create();

    public abstract String getUrl();

    /**
     * Returning true routes the call through SecureUrlResolver instead of PlainUrlResolver.
     */
    public boolean useAlternateClient() {
        return false;
    }

    public int getMethod() {
        return 100;
    }

    @Override
    public void request(P params, Callback<R> callback) {
        String paramsJson = null;
        // A String parameter is sent verbatim instead of being re-encoded as a JSON string
        // literal.
        if (params instanceof String) {
            paramsJson = params.toString();
        } else {
            paramsJson = GSON.toJson(params);
        }
        String url = getUrl();

        int method = getMethod();
        // 请求方式为100时参数拼接到url上
        if (method == 100) {
            // The JSON body is still handed to the resolver together with the extended URL.
            url = buildUrl(url, params);
        }

        if (useAlternateClient()) {
            new SecureUrlResolver(HttpClientHolder.getInstance().getClient()).execute(url, method, paramsJson, new CallbackWrapper(callback));
        } else {
            new PlainUrlResolver(HttpClientHolder.getInstance().getClient()).execute(url, method, paramsJson, new CallbackWrapper(callback));
        }
    }

    public final R parseResult(String response) {
        if (response != null) {
            // R is taken as the second type argument of the direct superclass, so this needs the
            // concrete class to extend BaseApi directly with class-literal type arguments, as
            // every endpoint here does.
            Type superType = getClass().getGenericSuperclass();
            if (superType == null) {
                return null;
            }
            Type type = ((ParameterizedType) superType).getActualTypeArguments()[1];
            Class<R> objectClass = (Class<R>) type;
            // When R is String, the raw body is returned without parsing.
            if (type.toString().endsWith("java.lang.String")) {
                return objectClass.cast(response);
            }
            try {
                return GSON.fromJson(response, objectClass);
            } catch (Exception e) {
                // A body that does not fit R is logged and yields null.
                e.printStackTrace();
            }
        }
        return null;
    }


    public class CallbackWrapper implements UrlResolver.Callback {

        public Callback<R> callback;

        public CallbackWrapper(Callback<R> callback) {
            this.callback = callback;
        }

        @Override
        public void onError(final Exception e) {
            callback.onError(e);
        }

        @Override
        public void onResponse(final String body) {
            // Hops to the main thread so onResult runs there.
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // code stays 0 when the body is not JSON or lacks a code key, so such a body
                    // is treated as success; a non-JSON body then parses to null, giving
                    // onResult(0, null, null).
                    int code = 0;
                    String msg = null;
                    try {
                        JSONObject json = new JSONObject(body);
                        code = json.optInt("code");
                        msg = json.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    R result = null;
                    // Any non-zero code skips parsing and delivers only code and msg.
                    if (code == 0) {
                        result = parseResult(body);
                    }
                    callback.onResult(code, msg, result);
                }
            });
        }

        @Override
        public void onFailure(Exception e) {
            callback.onFailure(e);
        }
    }

    public static class Results {
        public int code;
        public String msg;
    }

    public static class Params {
        public String fullParams;
    }

    /**
     * Builds the query string from the serialized params; Gson drops null fields by default, so
     * unset fields are left out.
     */
    public String buildUrl(String url, P params) {
        String paramsJson = GSON.toJson(params);
        StringBuilder paramsBuilder = new StringBuilder("");
        try {
            JSONObject json = new JSONObject(paramsJson);
            // fullParams goes first; when absent, optString gives an empty string.
            paramsBuilder.append(json.optString("fullParams"));
            String key;
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                key = it.next();
                String value = json.optString(key);
                // fullParams was already placed first, so the loop skips it.
                if ("fullParams".equals(key) && value != null) {
                    continue;
                }
                paramsBuilder.append("&");
                paramsBuilder.append(key);
                paramsBuilder.append("=");
                paramsBuilder.append(value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (paramsBuilder.length() > 1) {
            // The leading character becomes "?": with no fullParams, "&dev=a&r=b" becomes
            // "?dev=a&r=b". A builder of one character or less is left unchanged.
            paramsBuilder.replace(0, 1, "?");
        }
        return url + paramsBuilder.toString();
    }
}
