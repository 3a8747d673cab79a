/*
 * Routes log calls to android.util.Log behind per-level switches, and also copies warning, error
 * and assert messages to Crashlytics. The varargs methods build the text with String.format, so a
 * literal percent sign in a message has to be written as %%. The Throwable overloads skip
 * formatting, and wtf also sends the exception itself to Crashlytics.
 */
package com.solvatro.news.utils;

import com.crashlytics.android.Crashlytics;

/**
 * A class that logs messages based on its own level flags and forwards
 * warnings, errors and fatal messages to Crashlytics.
 */
public class Log {

    /**
     * Nothing in this class changes these switches, so verbose output stays off and every other
     * level is on.
     */
    private static boolean FATAL = true;
    private static boolean ERROR = true;
    private static boolean WARN  = true;
    private static boolean INFO  = true;
    private static boolean DEBUG  = true;
    private static boolean VERBOSE = false;

    public static void d(String tag, String message, Object... params) {
        if (DEBUG) {
            android.util.Log.d(tag, String.format(message, params));
        }
    }

    public static void e(String tag, String message, Object... params) {
        if (ERROR) {
            Crashlytics.log(android.util.Log.ERROR, tag, String.format(message, params));
            android.util.Log.e(tag, String.format(message, params));
        }
    }

    public static void i(String tag, String message, Object... params) {
        if (INFO) {
            android.util.Log.i(tag, String.format(message, params));
        }
    }

    public static void w(String tag, String message, Object... params) {
        if (WARN) {
            Crashlytics.log(android.util.Log.WARN, tag, String.format(message, params));
            android.util.Log.w(tag, String.format(message, params));
        }
    }

    public static void v(String tag, String message, Object... params) {
        if (VERBOSE) {
            android.util.Log.v(tag, String.format(message, params));
        }
    }

    public static void wtf(String tag, String message, Object... params) {
        if (FATAL) {
            Crashlytics.log(android.util.Log.ASSERT, tag, String.format(message, params));
            android.util.Log.wtf(tag, String.format(message, params));
        }
    }

    /**
     * Java picks this fixed-arity overload over the varargs one when the third argument is a
     * Throwable. The platform log gets the throwable alone, and the message goes only to
     * Crashlytics.
     */
    public static void wtf(String tag, String message, Throwable tr) {
        if (FATAL) {
            Crashlytics.log(android.util.Log.ASSERT, tag, message);
            Crashlytics.logException(tr);
            android.util.Log.wtf(tag, tr);
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        if (ERROR) {
            Crashlytics.log(android.util.Log.ERROR, tag, message);
            android.util.Log.e(tag, message, tr);
        }
    }
}
