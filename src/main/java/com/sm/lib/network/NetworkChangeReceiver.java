/*
 * Ignores the intent's contents and asks the NetworkMonitor singleton to read the current network
 * state itself.
 */
package com.sm.lib.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.network.NetworkMonitor;

/**
 * Before API 21 NetworkMonitor registers this for CONNECTIVITY_ACTION: each change makes it
 * re-check the network.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMonitor.getInstance().refreshNetworkState();
    }
}
