// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher (Firebase JobDispatcher, not served by any
// registry): only the members this app calls. Scheduling is handed to the driver (Android's JobScheduler).
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final int CANCEL_RESULT_SUCCESS = 0;
    public static final int CANCEL_RESULT_NO_DRIVER_AVAILABLE = 2;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(Job job) {
        driver.schedule(job);
    }

    public int cancel(String tag) {
        return driver.cancel(tag);
    }
}
