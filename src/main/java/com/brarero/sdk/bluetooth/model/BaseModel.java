/*
 * Lifecycle of a polling mode: start it, pass it each reply, then close it.
 */
package com.brarero.sdk.bluetooth.model;

import com.brarero.sdk.service.command.reply.BaseReply;

public interface BaseModel {
    void start();
    void readData(BaseReply baseReply);
    void close();
}
