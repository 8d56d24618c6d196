/*
 * Request that hands the service the UI's Messenger, which it keeps privately and exposes through
 * a getter.
 */
package com.brarero.sdk.service.serviceread;

import android.os.Messenger;

/**
 * UI 注册给service的信息
 */
public class SetUiMessenger implements IServiceReadMsg {
    private Messenger uiMessenger;

    public SetUiMessenger(Messenger uiMessenger) {
        this.uiMessenger = uiMessenger;
    }

    public Messenger getUiMessenger() {
        return uiMessenger;
    }
}
