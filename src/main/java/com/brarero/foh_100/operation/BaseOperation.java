/*
 * Base for operations whose close does nothing until a subclass overrides it.
 */
package com.brarero.foh_100.operation;

public class BaseOperation implements IBaseOperation {
    @Override
    public void close() {
    }
}
