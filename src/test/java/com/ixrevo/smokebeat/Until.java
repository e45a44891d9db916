package com.ixrevo.smokebeat;

import java.util.function.BooleanSupplier;

/** Waits for the app's background executors: runs the main looper until the condition holds (5 s at most). */
public final class Until {
    private Until() {
    }

    public static boolean holds(BooleanSupplier condition) throws InterruptedException {
        return AppHost.waitFor(condition, 5000);
    }
}
