/*
 * Dialog fragment subclass that only forwards onCreate to its superclass and adds no behaviour of
 * its own.
 */
package com.brarero.foh_100_fr;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

public class MyDialogFragment extends AppCompatDialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
