/*
 * Static wrapper around android.util.Log with a global on/off switch and a minimum level; each
 * message is prefixed with the calling file, method and line. One-argument methods tag with the
 * Logger class name plus a level word, two-argument methods with AuthConstants.TAG_PREFIX plus the
 * given tag.
 */
package com.ixlalor.tv.library.auth.util;

import android.util.Log;

import com.ixlalor.tv.library.auth.config.AuthConstants;

public class Logger {
    private static final String TAG = Logger.class.getSimpleName();
    /**
     * Shared by every log method; together with VERBOSE below, the defaults let every message
     * through.
     */
    private static boolean logGate = true;
    private static Level logLevel = Level.VERBOSE;

    /*
     * 设置Log等级
     * */
    public static void setLogLevel(Level level) {
        logLevel = level;
    }

    /*
     * 总开关
     * */
    public static void openGate(boolean open) {
        logGate = open;
    }

    public static void i(String message) {
        if (logGate) {
            // A message passes when its level is at or above the threshold in enum order; with
            // logLevel WARN, DEBUG compares as 1 - 3 < 0 and is dropped while ERROR passes.
            if (Level.INFO.compareTo(logLevel) >= 0) {
                Log.i(TAG + "info", buildMessage(message));
            }
        }
    }

    public static void d(String message) {
        if (logGate) {
            if (Level.DEBUG.compareTo(logLevel) >= 0) {
                Log.d(TAG + "debug", buildMessage(message));
            }
        }
    }

    public static void e(String message) {
        if (logGate) {
            if (Level.ERROR.compareTo(logLevel) >= 0) {
                Log.e(TAG + "errer", buildMessage(message));
            }
        }
    }

    public static void v(String message) {
        if (logGate) {
            if (Level.VERBOSE.compareTo(logLevel) >= 0) {
                Log.v(TAG + "verbose", buildMessage(message));
            }
        }
    }

    public static void w(String message) {
        if (logGate) {
            if (Level.WARN.compareTo(logLevel) >= 0) {
                Log.w(TAG + "warn", buildMessage(message));
            }
        }
    }

    public static void i(String tag, String message) {
        if (logGate) {
            if (Level.INFO.compareTo(logLevel) >= 0) {
                Log.i(AuthConstants.TAG_PREFIX + tag, buildMessage(message));
            }
        }
    }

    public static void d(String tag, String message) {
        if (logGate) {
            if (Level.DEBUG.compareTo(logLevel) >= 0) {
                Log.d(AuthConstants.TAG_PREFIX + tag, buildMessage(message));
            }
        }
    }

    public static void e(String tag, String message) {
        if (logGate) {
            if (Level.ERROR.compareTo(logLevel) >= 0) {
                Log.e(AuthConstants.TAG_PREFIX + tag, buildMessage(message));
            }
        }
    }

    public static void v(String tag, String message) {
        if (logGate) {
            if (Level.VERBOSE.compareTo(logLevel) >= 0) {
                Log.v(AuthConstants.TAG_PREFIX + tag, buildMessage(message));
            }
        }
    }

    public static void w(String tag, String message) {
        if (logGate) {
            if (Level.WARN.compareTo(logLevel) >= 0) {
                Log.w(AuthConstants.TAG_PREFIX + tag, buildMessage(message));
            }
        }
    }

    /**
     * Index 2 skips buildMessage itself and the Logger method that called it, landing on that
     * method's caller; calling buildMessage directly from outside Logger therefore reports the
     * wrong frame.
     */
    public static String buildMessage(String msg) {
        StackTraceElement caller = new Throwable().fillInStackTrace()
                .getStackTrace()[2];

        return new StringBuilder()
                .append(" [")
                .append(caller.getFileName())
                .append(".")
                .append(caller.getMethodName())
                .append("#")
                .append(caller.getLineNumber())
                .append("]")
                .append(msg).toString();
    }

    public enum Level {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        /**
         * No method logs at ASSERT, so setting it as the level silences every message.
         */
        ASSERT
    }
}
