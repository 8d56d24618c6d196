/*
 * Reply object that carries only a failure message for the caller.
 */
package com.brarero.sdk.service.command.reply.type;

import com.brarero.sdk.service.command.reply.BaseReply;

public class FailReply extends BaseReply {
    public String msg;

    public FailReply(String msg) {
        this.msg = msg;
    }
}
