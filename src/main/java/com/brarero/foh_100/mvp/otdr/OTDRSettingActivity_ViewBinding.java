/*
 * Connects each annotated view field of OTDRSettingActivity to the view with its layout ID and
 * wires the btn_end click to endOnClick, then undoes all of it in unbind. The one-argument
 * constructor searches the window's decor view, while the other searches any given root. Binding
 * must come after the activity's layout is set, because every lookup is required and fails when
 * the ID is absent. unbind nulls every field and detaches the one listener, and it can run only
 * once.
 */
package com.brarero.foh_100.mvp.otdr;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.donkingliang.labels.LabelsView;
import com.brarero.foh_100.R;
import com.brarero.foh_100.widget.MoreSettingView;

public class OTDRSettingActivity_ViewBinding implements Unbinder {
  private OTDRSettingActivity target;

  /**
   * Kept so that unbind can detach the click listener, since no activity field refers to this
   * view.
   */
  private View btnEnd;

  public OTDRSettingActivity_ViewBinding(OTDRSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OTDRSettingActivity_ViewBinding(final OTDRSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException naming the field when the view is
    // missing or has the wrong type.
    target.labelsWavelength = Utils.findRequiredViewAsType(source, R.id.labels_wavelength, "field 'labelsWavelength'", LabelsView.class);
    target.labelsResolution = Utils.findRequiredViewAsType(source, R.id.labels_resolution, "field 'labelsResolution'", LabelsView.class);
    target.labelsModel = Utils.findRequiredViewAsType(source, R.id.labels_model, "field 'labelsModel'", LabelsView.class);
    target.labelsTime = Utils.findRequiredViewAsType(source, R.id.labels_time, "field 'labelsTime'", LabelsView.class);
    target.labelsPlusWidth = Utils.findRequiredViewAsType(source, R.id.labels_plusWidth, "field 'labelsPlusWidth'", LabelsView.class);
    target.labelsRange = Utils.findRequiredViewAsType(source, R.id.labels_range, "field 'labelsRange'", LabelsView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", Button.class);
    target.btnStart = Utils.findRequiredViewAsType(source, R.id.btn_start, "field 'btnStart'", Button.class);
    target.tvSet = Utils.findRequiredViewAsType(source, R.id.tv_set, "field 'tvSet'", Button.class);
    target.tvRefraction = Utils.findRequiredViewAsType(source, R.id.tv_refraction, "field 'tvRefraction'", TextView.class);
    target.llTestTime = Utils.findRequiredViewAsType(source, R.id.ll_test_time, "field 'llTestTime'", LinearLayout.class);
    target.labelsType = Utils.findRequiredViewAsType(source, R.id.labels_type, "field 'labelsType'", LabelsView.class);
    target.llRange = Utils.findRequiredViewAsType(source, R.id.ll_range, "field 'llRange'", LinearLayout.class);
    target.llPulsWidth = Utils.findRequiredViewAsType(source, R.id.ll_puls_width, "field 'llPulsWidth'", LinearLayout.class);
    target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
    target.llMore = Utils.findRequiredViewAsType(source, R.id.ll_more, "field 'llMore'", LinearLayout.class);
    target.ms_setting = Utils.findRequiredViewAsType(source, R.id.ms_setting, "field 'ms_setting'", MoreSettingView.class);
    target.tv_end = Utils.findRequiredViewAsType(source, R.id.tv_end, "field 'tv_end'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_end, "method 'endOnClick'");
    btnEnd = view;
    // DebouncingOnClickListener ignores taps that arrive while an earlier one is still being
    // handled, so a double tap opens one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    OTDRSettingActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled so that the activity no longer holds any of these views after unbinding.
    target.labelsWavelength = null;
    target.labelsResolution = null;
    target.labelsModel = null;
    target.labelsTime = null;
    target.labelsPlusWidth = null;
    target.labelsRange = null;
    target.btnBack = null;
    target.btnStart = null;
    target.tvSet = null;
    target.tvRefraction = null;
    target.llTestTime = null;
    target.labelsType = null;
    target.llRange = null;
    target.llPulsWidth = null;
    target.tvMore = null;
    target.llMore = null;
    target.ms_setting = null;
    target.tv_end = null;

    // Removing the listener drops the view's reference to the activity through target.
    btnEnd.setOnClickListener(null);
    btnEnd = null;
  }
}
