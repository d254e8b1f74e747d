package com.ixlalor.tv.library.vipreceice.util;

import android.util.Log;

public class Logger {
    /**
     * Declaration order is the severity order that compareTo uses; reordering constants changes
     * what gets filtered.
     */
    public static enum Level {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR,
        ASSERT
    };

    private static final String TAG = Logger.class.getSimpleName();

    /**
     * Turn all logs on or off.
     */
    private static boolean logGate = true;
    /**
     * With the default VERBOSE, every level is logged; with ASSERT nothing is, since no method
     * logs at ASSERT.
     */
    private static Level logLevel = Level.VERBOSE;

    public static void setLogLevel(Level level) {
        logLevel = level;
    }

    /**
     * 设置是否需要输出日志
     */
    public static void openGate(boolean gate) {
        logGate = gate;
    }

    /**
     * Send an info log message.
     * @param msg The message you would like logged.
     */
    public static void i(String msg) {
        if (logGate) {
            // Logs only when this level is at or above logLevel. With logLevel WARN, w and e pass
            // while i, d and v are dropped.
            if (Level.INFO.compareTo(logLevel) >= 0) {
                // The tag is the class name plus a suffix, e.g. "Loggerinfo".
                Log.i(TAG+"info", buildMessage(msg));
            }
        }
    }

    /**
     * Send a debug log message.
     * @param msg The message you would like logged.
     */
    public static void d(String msg) {
        if (logGate) {
        	if (Level.DEBUG.compareTo(logLevel) >= 0) {
        		Log.d(TAG+"debug", buildMessage(msg));
        	}
        }
    }

    /**
     * Send an error log message.
     * @param msg The message you would like logged.
     */
    public static void e(String msg) {
        if (logGate) {
        	if (Level.ERROR.compareTo(logLevel) >= 0) {
        		Log.e(TAG+"errer", buildMessage(msg));
        	}
        }
    }

    /**
     * Send a verbose log message.
     * @param msg The message you would like logged.
     */
    public static void v(String msg) {
        if (logGate) {
        	if (Level.VERBOSE.compareTo(logLevel) >= 0) {
        		Log.v(TAG+"verbose", buildMessage(msg));
        	}
        }
    }

    /**
     * Send a warning log message.
     * @param msg The message you would like logged.
     */
    public static void w(String msg) {
        if (logGate) {
        	if (Level.WARN.compareTo(logLevel) >= 0) {
        		Log.w(TAG+"warn", buildMessage(msg));
        	}
        }
    }

    /**
     * Send an info log message with location info.
     * @param loginfo The mark of you would like to log.
     * @param msg The message you would like logged.
     */
    public static void i(String loginfo, String msg) {
        if (logGate) {
        	if (Level.INFO.compareTo(logLevel) >= 0) {
        		// The two-argument variants tag with "VendorAuth::" plus loginfo instead of the
        		// Logger tag.
        		Log.i("VendorAuth::" + loginfo, buildMessage(msg));
        	}
        }
    }

    /**
     * Send a debug log message with location info.
     * @param loginfo The mark of you would like to log.
     * @param msg The message you would like logged.
     */

    public static void d(String loginfo, String msg) {
        if (logGate) {
        	if (Level.DEBUG.compareTo(logLevel) >= 0) {
        		Log.d("VendorAuth::" + loginfo, buildMessage(msg));
        	}
        }
    }

    /**
     * Send an error log message with location info.
     * @param loginfo The mark of you would like to log.
     * @param msg The message you would like logged.
     */

    public static void e(String loginfo, String msg) {
        if (logGate) {
        	if (Level.ERROR.compareTo(logLevel) >= 0) {
        		Log.e("VendorAuth::" + loginfo, buildMessage(msg));
        	}
        }
    }

    /**
     * Send an verbose log message with location info.
     * @param loginfo The mark of you would like to log.
     * @param msg The message you would like logged.
     */

    public static void v(String loginfo, String msg) {
        if (logGate) {
        	if (Level.VERBOSE.compareTo(logLevel) >= 0) {
        		Log.v("VendorAuth::" + loginfo, buildMessage(msg));
        	}
        }
    }

    /**
     * Send an warning log message with location info.
     * @param loginfo The mark of you would like to log.
     * @param msg The message you would like logged.
     */

    public static void w(String loginfo, String msg) {
        if (logGate) {
        	if (Level.WARN.compareTo(logLevel) >= 0) {
        		Log.w("VendorAuth::" + loginfo, buildMessage(msg));
        	}
        }
    }

    public static String buildMessage(String msg) {
    	// Frame 0 is buildMessage, frame 1 the Logger method, and frame 2 its caller. Calling
    	// buildMessage directly, or through an extra wrapper, reports the wrong frame.
    	StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
    	String clsName = caller.getFileName();
    	String methodName = caller.getMethodName();
        String lineNumber = "" + caller.getLineNumber()+"]";
        return " [" + clsName + "." + methodName + "#"+ lineNumber + msg;
    }

}
