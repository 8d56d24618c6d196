package com.brarero.sdk.operation;

/**
 * The type Base operation.
 */
public interface IBaseOperation {

    /**
     * 关闭
     */
    void close();
}
