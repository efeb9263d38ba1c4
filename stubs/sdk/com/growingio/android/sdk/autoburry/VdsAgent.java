package com.growingio.android.sdk.autoburry;

import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

/**
 * Stand-in for GrowingIO's auto-tracking agent (not served by any registry). Its build plugin puts
 * these calls beside the app's own clicks, toasts, visibility changes and popups to record them; here nothing is recorded and
 * nothing uploaded.
 */
public final class VdsAgent {

    private VdsAgent() {
    }

    public static void onClick(Object listener, View view) {
    }

    public static void onClick(Object listener, DialogInterface dialog, int which) {
    }

    public static void showToast(Toast toast) {
    }

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void showAtLocation(PopupWindow popup, View parent, int gravity, int x, int y) {
    }
}
