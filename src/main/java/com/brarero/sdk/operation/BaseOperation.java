/*
 * Implements IBaseOperation with a close that releases nothing.
 */
package com.brarero.sdk.operation;

public class BaseOperation implements IBaseOperation {

    @Override
    public void close() {
    }
}
