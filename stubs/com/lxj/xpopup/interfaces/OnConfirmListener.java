package com.lxj.xpopup.interfaces;

/**
 * Stand-in for XPopup's OnConfirmListener: told that the user pressed the confirm button.
 */
public interface OnConfirmListener {
    void onConfirm();
}
