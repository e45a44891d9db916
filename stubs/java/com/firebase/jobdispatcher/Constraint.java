// Stand-in for com.firebase.jobdispatcher.Constraint (Firebase JobDispatcher, not served by any registry):
// only the members this app calls.
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
