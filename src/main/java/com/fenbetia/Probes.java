package com.fenbetia;

/**
 * Instrumentation probes: marks a point the code passed. No probe is attached in this build.
 */
final class Probes {
    private Probes() {}

    /**
     * Calls may be placed freely; the body has no effect.
     */
    static void mark() {
    }
}
