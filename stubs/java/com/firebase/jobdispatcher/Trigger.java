// Stand-in for Firebase JobDispatcher's Trigger, which is not available here.
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    /** A window, in seconds from scheduling, in which the job should run. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger();
    }
}
