/*
 * Wraps Android's Log with a global on/off gate and a minimum level, both held in static fields
 * shared by every caller. Each output method logs only when the gate is open and its own level
 * ranks at or above the configured one. It then prefixes the message with the caller's file,
 * method and line. One overload family uses a fixed tag; the other uses a fixed prefix plus a
 * class name the caller passes in.
 */
package com.ixlalor.tv.sharealbum.account.util;

import android.util.Log;

public class Logger {

    private static boolean logGate = true;

    private static final String TAG = Logger.class.getSimpleName();

    /**
     * VERBOSE is the lowest rank, so every level passes until setLogLevel raises it.
     */
    private static Level logLevel = Level.VERBOSE;

    /**
     * logger level
     */
    public static void setLogLevel(Level level) {
        Logger.logLevel = level;
    }

    /**
     * open or not open switch
     */
    public static void openGate(boolean status) {
        Logger.logGate = status;
    }

    public static void i(String msg) {
        // Enum compareTo compares declaration order: with logLevel WARN, INFO (2) against WARN (3)
        // is negative, so this call is dropped while w and e still log.
        if (logGate && (Level.INFO.compareTo(logLevel) >= 0)) {
            Log.i(TAG + "info", buildMessage(msg));
        }
    }

    public static void d(String msg) {
        if (logGate && (Level.DEBUG.compareTo(logLevel) >= 0)) {
            Log.d(TAG + "debug", buildMessage(msg));
        }
    }

    public static void e(String msg) {
        if (logGate && (Level.ERROR.compareTo(logLevel) >= 0)) {
            Log.e(TAG + "errer", buildMessage(msg));
        }
    }

    public static void v(String msg) {
        if (logGate && (Level.VERBOSE.compareTo(logLevel) >= 0)) {
            Log.v(TAG + "verbose", buildMessage(msg));
        }
    }

    public static void w(String msg) {
        if (logGate && (Level.WARN.compareTo(logLevel) >= 0)) {
            Log.w(TAG + "warn", buildMessage(msg));
        }
    }


    public static void i(String clazzName, String msg) {
        if (logGate && (Level.INFO.compareTo(logLevel) >= 0)) {
            Log.i("OnePlusAccountSdk::" + clazzName, buildMessage(msg));
        }
    }

    public static void d(String clazzName,String msg) {
        if (logGate && (Level.DEBUG.compareTo(logLevel) >= 0)) {
            Log.d("OnePlusAccountSdk::" + clazzName, buildMessage(msg));
        }
    }

    public static void e(String clazzName,String msg) {
        if (logGate && (Level.ERROR.compareTo(logLevel) >= 0)) {
            Log.e("OnePlusAccountSdk::" + clazzName, buildMessage(msg));
        }
    }

    public static void v(String clazzName,String msg) {
        if (logGate && (Level.VERBOSE.compareTo(logLevel) >= 0)) {
            Log.v("OnePlusAccountSdk::" + clazzName, buildMessage(msg));
        }
    }

    public static void w(String clazzName,String msg) {
        if ( logGate && (Level.WARN.compareTo(logLevel) >= 0) ) {
            Log.w("OnePlusAccountSdk::" + clazzName, buildMessage(msg));
        }
    }



    /**
     * build message
     */
    public static String buildMessage(String msg) {
        // Frame 0 is buildMessage and frame 1 is the Logger method that called it, so frame 2 is
        // the code that called that Logger method.
        StackTraceElement stackTraceElement = (new Throwable()).fillInStackTrace().getStackTrace()[2];
        String fileName = stackTraceElement.getFileName();
        String methodName = stackTraceElement.getMethodName();
        int lineNumber = stackTraceElement.getLineNumber();
        // " [FileName.methodName#lineNumber]msg"
        return new StringBuilder().append(" [").append(fileName).append(".").append(methodName).append("#").append(lineNumber+"]").append(msg).toString();
    }

    /** Logger Level*/
    public enum Level{
        /**
         * Declaration order sets the rank used for filtering, lowest first.
         */
        VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT
    }
}
