/*
 * Declares a single close method for operations to release their resources.
 */
package com.brarero.foh_100_fr.operation;

public interface IBaseOperation {
    void close();
}
