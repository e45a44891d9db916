// Stand-in for com.firebase.jobdispatcher.RetryStrategy (Firebase JobDispatcher, not served by any registry):
// only the members this app calls.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    /** Exponential back-off starting at 30 s, as in the library. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30);

    final int initialBackoffSeconds;

    private RetryStrategy(int initialBackoffSeconds) {
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
