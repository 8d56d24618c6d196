package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Stand-in for Fast Android Networking's entry point (the library is not served by any registry
 * reachable here). Only file downloads, which is all the project asks of it.
 */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /**
     * Starts building a GET download of url into dirPath/fileName.
     */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
