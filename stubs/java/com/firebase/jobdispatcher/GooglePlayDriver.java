// Stand-in for Firebase JobDispatcher's GooglePlayDriver, which is not available here.
// There is no Play scheduler: FirebaseJobDispatcher keeps the jobs itself.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver implements Driver {

    public GooglePlayDriver(Context context) {
    }
}
