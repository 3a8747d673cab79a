// Stand-in for Fabric Crashlytics, which is not available here. It keeps the recent log lines and
// caught exceptions in memory, as a crash report would carry them.
package com.crashlytics.android;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class Crashlytics {

    private static final int MAX_ENTRIES = 100;
    private static final String PRIORITY_LETTERS = "VDIWEA"; // android.util.Log.VERBOSE (2) .. ASSERT (7)

    private static final Deque<String> LOG = new ArrayDeque<>();
    private static final Deque<Throwable> EXCEPTIONS = new ArrayDeque<>();

    private Crashlytics() {
    }

    /** Keeps the line as "P/tag: msg", e.g. "E/Sync: failed". */
    public static synchronized void log(int priority, String tag, String msg) {
        int index = priority - 2;
        String letter = index >= 0 && index < PRIORITY_LETTERS.length()
                ? String.valueOf(PRIORITY_LETTERS.charAt(index)) : String.valueOf(priority);
        add(LOG, letter + "/" + tag + ": " + msg);
    }

    public static synchronized void logException(Throwable throwable) {
        if (throwable != null) {
            add(EXCEPTIONS, throwable);
        }
    }

    /** Read-back for tests: the last 100 log lines, oldest first. */
    public static synchronized List<String> getLog() {
        return new ArrayList<>(LOG);
    }

    /** Read-back for tests: the last 100 logged exceptions, oldest first. */
    public static synchronized List<Throwable> getExceptions() {
        return new ArrayList<>(EXCEPTIONS);
    }

    private static <T> void add(Deque<T> entries, T entry) {
        if (entries.size() == MAX_ENTRIES) {
            entries.removeFirst();
        }
        entries.addLast(entry);
    }
}
