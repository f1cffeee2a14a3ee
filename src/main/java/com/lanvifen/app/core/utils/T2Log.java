/*
 * Wraps android.util.Log under the fixed tag "T2App", with every error, debug and info call
 * skipped unless the shared DEBUG flag is true.
 */
package com.lanvifen.app.core.utils;

import android.util.Log;

public class T2Log {

    /**
     * Public and mutable, so setting it to false at runtime silences every method here at once.
     */
    public static boolean DEBUG = true;
    private static String T2_LOG = "T2App";

    public static void e(String message){
        if(DEBUG){
            Log.e(T2_LOG, message);
        }
    }

    public static void e(String message, Throwable error){
        if(DEBUG){
            Log.e(T2_LOG, message, error);
        }
    }

    public static void d(String message){
        if(DEBUG){
            Log.d(T2_LOG, message);
        }
    }

    public static void d(String message, Throwable error){
        if(DEBUG){
            Log.d(T2_LOG, message, error);
        }
    }

    public static void i(String message){
        if(DEBUG){
            Log.i(T2_LOG, message);
        }
    }

    public static void i(String message, Throwable error){
        if(DEBUG){
            Log.i(T2_LOG, message, error);
        }
    }

}
