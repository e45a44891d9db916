// Stand-in for com.firebase.jobdispatcher.Lifetime (Firebase JobDispatcher, not served by any registry):
// only the members this app calls.
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int UNTIL_NEXT_BOOT = 1;
    /** Kept across reboots (the platform job is persisted; needs RECEIVE_BOOT_COMPLETED). */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
