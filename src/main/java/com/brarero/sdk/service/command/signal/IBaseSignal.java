/*
 * Contract for anything that can produce a complete request frame.
 */
package com.brarero.sdk.service.command.signal;

public interface IBaseSignal {
    byte[] getSignal();
}
