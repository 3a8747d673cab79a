// Stand-in for Firebase JobDispatcher's JobService, which is not available here.
// Starting the service with an Intent whose string extra EXTRA_TAG names a scheduled job's tag
// runs onStartJob with that Job; the outcome passed to jobFinished is kept per tag.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class JobService extends Service {

    public static final String EXTRA_TAG = "tag";

    private static final ConcurrentMap<String, Boolean> FINISHED = new ConcurrentHashMap<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /** Records the outcome; needsReschedule true asks for the job to be run again later. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        FINISHED.put(job.getTag(), needsReschedule);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent != null ? intent.getStringExtra(EXTRA_TAG) : null;
        Job job = tag != null ? FirebaseJobDispatcher.getScheduled(tag) : null;
        if (job != null) {
            FINISHED.remove(tag);
            if (!onStartJob(job)) {
                // No work left running: the job is done and needs no reschedule.
                FINISHED.put(tag, false);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Read-back: the needsReschedule of the tag's last finished run, or null while not finished. */
    public static Boolean getFinished(String tag) {
        return FINISHED.get(tag);
    }

    static void clearFinished() {
        FINISHED.clear();
    }
}
