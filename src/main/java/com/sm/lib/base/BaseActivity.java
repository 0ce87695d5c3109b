/*
 * Base for screens that fixes the order of setup steps and reacts to network changes. onCreate
 * runs initBeforeLayout, inflates the subclass's getLayoutId, then runs initViews, and then
 * registers with the NetworkListenerRegistry singleton. onDestroy unregisters it again.
 */
package com.sm.lib.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.network.NetworkListener;
import app.network.NetworkListenerRegistry;
import app.util.ToastUtil;

import com.renlemex.ad.R;

public abstract class BaseActivity extends AppCompatActivity implements NetworkListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBeforeLayout();
        setContentView(getLayoutId());
        // initViews runs after setContentView, so findViewById in subclasses can reach the
        // inflated views.
        initViews();
        NetworkListenerRegistry.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkListenerRegistry.getInstance().unregister(this);
    }

    public void initBeforeLayout() {

    }

    public abstract int getLayoutId();

    public void initViews() {

    }

    @Override
    public void onNetworkChanged(String networkType) {
        // Only the "Mobile" type shows a toast; any other type is ignored.
        if ("Mobile".equals(networkType)) {
            ToastUtil.show(getApplicationContext(),getString(R.string.toast_network_mobile));
        }
    }

    @Override
    public void onNetworkDisconnected() {
        ToastUtil.show(getApplicationContext(),getString(R.string.toast_network_disconnected));
    }
}
