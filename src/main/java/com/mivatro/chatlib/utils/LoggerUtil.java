/*
 * Static logging helpers that all write under the tag "LoggerUtil": log writes at warning level
 * and error at error level, each taking either a message or a throwable.
 */
package com.mivatro.chatlib.utils;

import android.util.Log;

public class LoggerUtil {

    public static void log(String message){
        Log.w(LoggerUtil.class.getSimpleName(),message,null);
    }

    public static void log(Throwable e){
        Log.w(LoggerUtil.class.getSimpleName(),null,e);
    }
    public static void error(String message){
        Log.e(LoggerUtil.class.getSimpleName(),message,null);
    }
    public static void error(Throwable e){
        Log.e(LoggerUtil.class.getSimpleName(),null,e);
    }

}
