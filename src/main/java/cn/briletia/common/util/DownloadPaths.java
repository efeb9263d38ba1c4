/*
 * Joins a root and a subdirectory with "/". The root is whatever setRootDir stored, else the
 * relative name made of a dot plus the package name, so package com.example.app gives
 * .com.example.app/download.
 */
package cn.briletia.common.util;

import android.content.Context;

public class DownloadPaths {

    private static String rootDir;

    public static String getDownloadDir(Context context) {
        return getSubDir(context, "download");
    }

    public static String getSubDir(Context context, String subDir) {
        return getRootDir(context) + "/" + subDir;
    }

    public static String getRootDir(Context context) {
        if (rootDir != null) return rootDir;

        return "." + context.getPackageName();
    }

    public static void setRootDir(String rootDir) {
        DownloadPaths.rootDir = rootDir;
    }
}
