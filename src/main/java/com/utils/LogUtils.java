/*
 * Holds the shared log tag and a static error-logging method.
 */
package com.utils;

/**
 * log日志
 */
public class LogUtils {
    public static String TAG="DownLoadModule";

    public static void e(String msg){
    }
}
