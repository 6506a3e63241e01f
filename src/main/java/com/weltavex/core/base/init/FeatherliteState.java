/*
 * Lifecycle states plus one process-wide current state, kept volatile so every thread reads the
 * latest setState value.
 */
package com.weltavex.core.base.init;

public enum FeatherliteState {
    UNKNOWN, INITIALIZING, INITIALIZED, RUNNING, STOPPING, SHUTTINGDOWN, SHUTDOWN;

    private static volatile FeatherliteState currentState = UNKNOWN;

    public static void setState(FeatherliteState state) {
        currentState = state;
    }

    public static FeatherliteState getState() {
        // setState accepts null, so null is read back as UNKNOWN.
        return (currentState == null) ? UNKNOWN : currentState;
    }

}
