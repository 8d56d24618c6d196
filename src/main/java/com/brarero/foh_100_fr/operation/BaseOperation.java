/*
 * Gives operations a default close that does nothing, so subclasses override only what they need.
 */
package com.brarero.foh_100_fr.operation;

public class BaseOperation implements IBaseOperation {
    @Override
    public void close() {

    }
}
