package com.ixrevo.smokebeat;

import java.util.function.BooleanSupplier;

/** Waits for the app's background executors: runs the main looper until the condition holds (5 s at most). */
public final class Until {
    private Until() {
    }

    public static boolean holds(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            AppHost.idle(10);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
