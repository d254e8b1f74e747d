/*
 * Wraps android.util.Log with a global on/off gate and a minimum level, and prefixes each message
 * with the calling file, method and line. A method logs only when the gate is open and its level
 * is at or above logLevel. The one-argument forms use a fixed prefix plus the level name as tag;
 * the two-argument forms use the given tag.
 */
package com.ixlalor.tv.library.account.util;

import android.util.Log;

/**
 * @ClassName: Logger
 * @Description: Log manager.
 * verbose < debug < info < warn < error < assert
 */
public class Logger {
    private static boolean logGate = true;
    /**
     * Levels compare in enum order, so with WARN set, d and i are dropped while w and e log;
     * ASSERT silences everything, as no method logs at that level.
     */
    private static Level logLevel = Level.VERBOSE;
    private static final String TAG = "AccountSdk-";

    public enum Level {VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT}

    public static void setLogLevel(Level logLevel) {
        Logger.logLevel = logLevel;
    }

    public static void openGate(boolean open) {
        Logger.logGate = open;
    }

    public static void i(String msg) {
        if (Logger.logGate && Level.INFO.compareTo(logLevel) >= 0) {
            Log.i(TAG + "info", buildMessage(msg));
        }
    }

    public static void d(String msg) {
        if (Logger.logGate && Level.DEBUG.compareTo(logLevel) >= 0) {
            Log.d(TAG + "debug", buildMessage(msg));
        }
    }

    public static void e(String msg) {
        if (Logger.logGate && Level.ERROR.compareTo(logLevel) >= 0) {
            Log.e(TAG + "errer", buildMessage(msg));
        }
    }

    public static void v(String msg) {
        if (Logger.logGate && Level.VERBOSE.compareTo(logLevel) >= 0) {
            Log.v(TAG + "verbose", buildMessage(msg));
        }
    }

    public static void w(String msg) {
        if (Logger.logGate && Level.WARN.compareTo(logLevel) >= 0) {
            Log.w(TAG + "warn", buildMessage(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Logger.logGate && Level.INFO.compareTo(logLevel) >= 0) {
            Log.i(tag, buildMessage(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (Logger.logGate && Level.DEBUG.compareTo(logLevel) >= 0) {
            Log.d(tag, buildMessage(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Logger.logGate && Level.ERROR.compareTo(logLevel) >= 0) {
            Log.e(tag, buildMessage(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (Logger.logGate && Level.VERBOSE.compareTo(logLevel) >= 0) {
            Log.v(tag, buildMessage(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (Logger.logGate && Level.WARN.compareTo(logLevel) >= 0) {
            Log.w(tag, buildMessage(msg));
        }
    }

    public static String buildMessage(String msg) {
        // Index 2 skips buildMessage and the Logger method that called it, landing on that
        // method's caller; calling buildMessage from anywhere else reports the frame one level
        // further up.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        String fileName = caller.getFileName();
        String methodName = caller.getMethodName();
        String lineNumber = caller.getLineNumber() + "]";
        // Gives for example " [Foo.java.run#42]text", with the closing ']' carried in lineNumber.
        return " [" + fileName + "." + methodName + "#" + lineNumber + msg;
    }
}
