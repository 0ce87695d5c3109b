/*
 * Banner events; onLoad passes the provider's ad view on for the caller to attach.
 */
package com.renlemex.ad.callback;

import android.view.View;

/**
 * 横幅广告回调
 */
public interface QqjBannerCallback extends QqjBaseAdCallback {

    void onLoad(View adView);

    void onClose();
}
