// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher, which is not available here.
// There is no Play scheduler: scheduled jobs are kept by tag in a process-wide store that the host
// (or a test) reads back and runs by starting the job's JobService with JobService.EXTRA_TAG.
package com.firebase.jobdispatcher;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private static final ConcurrentMap<String, Job> SCHEDULED = new ConcurrentHashMap<>();

    public FirebaseJobDispatcher(Driver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Keeps the job under its tag; a job already there stays unless the new one replaces current. */
    public int schedule(Job job) {
        if (job.shouldReplaceCurrent()) {
            SCHEDULED.put(job.getTag(), job);
        } else {
            SCHEDULED.putIfAbsent(job.getTag(), job);
        }
        return SCHEDULE_RESULT_SUCCESS;
    }

    /** Read-back: the job scheduled under the tag, or null. */
    public static Job getScheduled(String tag) {
        return SCHEDULED.get(tag);
    }

    /** For tests: forgets all scheduled jobs and all finished outcomes. */
    public static void reset() {
        SCHEDULED.clear();
        JobService.clearFinished();
    }
}
