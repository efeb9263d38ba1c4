/*
 * Stand-in for GSYVideoPlayer's NetInfoModule (com.shuyu:gsyVideoPlayer, not served). Written from the app's
 * calls: watches the connection type (WIFI, MOBILE, NONE) and reports changes to its listener.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetInfoModule {
    public interface NetChangeListener {
        void changed(String state);
    }

    private final Context context;
    private final NetChangeListener listener;
    private boolean registered = false;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.changed(getCurrentConnectionType());
            }
        }
    };

    public NetInfoModule(Context context, NetChangeListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    public String getCurrentConnectionType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /** Starts watching (the player calls it when it listens for network changes). */
    @SuppressWarnings("deprecation")
    public void onHostResume() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void onHostPause() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
