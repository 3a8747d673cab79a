// Stand-in for Firebase JobDispatcher's JobTrigger, which is not available here.
// Only the execution window trigger exists; build it with Trigger.executionWindow.
package com.firebase.jobdispatcher;

public final class JobTrigger {

    JobTrigger() {
    }
}
