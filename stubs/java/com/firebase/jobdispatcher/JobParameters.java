// Stand-in for com.firebase.jobdispatcher.JobParameters (Firebase JobDispatcher, not served by any registry):
// what a JobService is handed for one run of a job.
package com.firebase.jobdispatcher;

public final class JobParameters {
    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
