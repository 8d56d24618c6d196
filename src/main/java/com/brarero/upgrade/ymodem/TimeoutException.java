package com.brarero.upgrade.ymodem;

/**
 * A read loop ran past its Timer.
 */
class TimeoutException extends Exception {
}
