/*
 * WebView for the SDK's web pages, set up once in its constructor. Only the Context constructor
 * exists, so it is built in code rather than inflated from a layout.
 */
package app.sdk.init.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for the SDK's H5 pages: JavaScript and DOM storage on, links open inside it.
 */
public class AppWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public AppWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
