package com.androidnetworking.interfaces;

/**
 * Stand-in for Fast Android Networking's DownloadProgressListener: bytes written so far, and the
 * size the server announced (-1 if it did not).
 */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
