package com.brarero.upgrade.ymodem;

/**
 * A deadline for the read loops: expired once the timeout has passed since start(). Nothing runs
 * in the background, so stop() releases nothing and leaves the deadline as it is.
 */
class Timer {
    private final long timeout;
    private long startTime;

    public Timer(long timeout) {
        this.timeout = timeout;
    }

    public Timer start() {
        startTime = System.currentTimeMillis();
        return this;
    }

    public void stop() {
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > startTime + timeout;
    }
}
