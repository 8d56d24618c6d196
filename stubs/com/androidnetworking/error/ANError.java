package com.androidnetworking.error;

/**
 * Stand-in for Fast Android Networking's ANError: why a request failed, with the HTTP status
 * when the server answered with an error (0 otherwise).
 */
public class ANError extends Exception {
    private final int errorCode;

    public ANError(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ANError(Throwable cause) {
        super(cause);
        this.errorCode = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
