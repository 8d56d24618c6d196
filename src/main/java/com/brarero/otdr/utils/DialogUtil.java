/*
 * Static helper that shows an OTDRStopDialog through an XPopup builder and passes the given click
 * listener to the dialog, plus a callback type that hands a ProgressBar to whoever implements it.
 */
package com.brarero.otdr.utils;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.brarero.otdr.widget.OTDRStopDialog;
import com.lxj.xpopup.XPopup;

public abstract class DialogUtil {


    public static void showOTDRStopDialog(Context context, View.OnClickListener listener) {
        new XPopup.Builder(context)
                .asCustom(new OTDRStopDialog(context, listener))
                .show();
    }

    public interface OTDRProgrssCallBack {
        void progress(ProgressBar otdrListProgress);
    }
}
