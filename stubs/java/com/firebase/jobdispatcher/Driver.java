// Stand-in for Firebase JobDispatcher's Driver, which is not available here.
package com.firebase.jobdispatcher;

public interface Driver {
}
