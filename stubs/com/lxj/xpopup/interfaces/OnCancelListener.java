package com.lxj.xpopup.interfaces;

/**
 * Stand-in for XPopup's OnCancelListener: told that the user pressed the cancel button.
 */
public interface OnCancelListener {
    void onCancel();
}
