package com.androidnetworking.common;

/**
 * Stand-in for Fast Android Networking's Priority: queued requests with a higher priority start
 * first.
 */
public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
