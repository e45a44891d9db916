// Stand-in for com.firebase.jobdispatcher.Trigger (Firebase JobDispatcher, not served by any registry):
// only the members this app calls.
package com.firebase.jobdispatcher;

public final class Trigger {
    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /** The job runs between windowStart and windowEnd seconds from now (each period when recurring). */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("bad execution window " + windowStart + ".." + windowEnd);
        }
        return new Trigger(windowStart, windowEnd);
    }
}
