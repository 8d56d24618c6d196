/*
 * Receives the tag object of a tapped row, as MainBluetoothAdapter passes it.
 */
package com.brarero.foh_100.mvp.bluetooth;

public interface OnItemClickListener {
    void onClick(Object object);
}
