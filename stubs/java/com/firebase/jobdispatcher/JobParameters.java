// Stand-in for Firebase JobDispatcher's JobParameters, which is not available here.
package com.firebase.jobdispatcher;

public interface JobParameters {

    String getTag();

    /** The JobService class that runs the job (its name is getService().getName()). */
    Class<? extends JobService> getService();
}
