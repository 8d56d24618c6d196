package com.brarero.upgrade.ymodem;

/**
 * Progress of a YModem firmware transfer, called on the sending thread.
 */
public interface YModemUpgradeCallBack {
    void startConnect();

    void startSend();

    void sendProgress(int progress);

    void sendFinish();

    void onFail(String msg);
}
