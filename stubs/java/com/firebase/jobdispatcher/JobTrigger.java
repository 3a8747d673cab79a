// Stand-in for Firebase JobDispatcher's JobTrigger, which is not available here.
// Only the execution window trigger exists; build it with Trigger.executionWindow.
package com.firebase.jobdispatcher;

public final class JobTrigger {

    private final int windowStart;
    private final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /** Seconds after scheduling before which the job must not run. */
    public int getWindowStart() {
        return windowStart;
    }

    /** Seconds after scheduling by which the job should have run. */
    public int getWindowEnd() {
        return windowEnd;
    }
}
