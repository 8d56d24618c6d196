package com.androidnetworking.interfaces;

/**
 * Stand-in for Fast Android Networking's AnalyticsListener: told once, when a request is done,
 * how long it took and how many bytes went each way.
 */
public interface AnalyticsListener {
    void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache);
}
