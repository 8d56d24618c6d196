/*
 * Binds the views of OTDRDetailsActivity by ID into its package-visible fields and clears them
 * again on unbind. The one-argument constructor searches the window's decor view. Each lookup
 * fails if the view is missing or has another type, and the error message uses the quoted field
 * name. unbind may be called only once.
 */
package com.brarero.otdr;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.otdr.widget.OTDRDetailView;

public class OTDRDetailsActivity_ViewBinding implements Unbinder {
    private OTDRDetailsActivity target;

    public OTDRDetailsActivity_ViewBinding(OTDRDetailsActivity target) {
        // The decor view covers the whole window, so every ID in the content layout can be found
        // from it.
        this(target, target.getWindow().getDecorView());
    }

    public OTDRDetailsActivity_ViewBinding(OTDRDetailsActivity target, View source) {
        this.target = target;

        // Throws IllegalStateException naming the field when the ID is absent or the view's class
        // does not match.
        target.odvView = Utils.findRequiredViewAsType(source, R.id.odv_view, "field 'odvView'", OTDRDetailView.class);
        target.otdrAuto = Utils.findRequiredViewAsType(source, R.id.otdr_auto, "field 'otdrAuto'", Button.class);
        target.otdrStart = Utils.findRequiredViewAsType(source, R.id.otdr_start, "field 'otdrStart'", Button.class);
        target.btA = Utils.findRequiredViewAsType(source, R.id.bt_A, "field 'btA'", Button.class);
        target.btB = Utils.findRequiredViewAsType(source, R.id.bt_B, "field 'btB'", Button.class);
        target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
        target.otdrResult = Utils.findRequiredViewAsType(source, R.id.otdr_result, "field 'otdrResult'", Button.class);
        target.otdrEvent = Utils.findRequiredViewAsType(source, R.id.otdr_event, "field 'otdrEvent'", Button.class);
        target.llV = Utils.findRequiredViewAsType(source, R.id.ll_v, "field 'llV'", LinearLayout.class);
    }


    @Override
    public void unbind() {
        OTDRDetailsActivity target = this.target;
        // A second unbind throws instead of silently repeating.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Setting the fields to null drops the activity's references to the views so they can be
        // garbage collected.
        target.odvView = null;
        target.otdrAuto = null;
        target.otdrStart = null;
        target.btA = null;
        target.btB = null;
        target.btnSave = null;
        target.otdrResult = null;
        target.otdrEvent = null;
        target.llV = null;
    }
}
