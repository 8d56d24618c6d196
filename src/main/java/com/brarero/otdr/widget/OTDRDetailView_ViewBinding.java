/*
 * Connects the views of an OTDRDetailView to its fields by id and clears them again. The
 * constructor looks up each required view under the given root and assigns it after a type check.
 * unbind drops the target and nulls every field, so the host holds no view references afterwards.
 * Binding must happen before the fields are used. The two methods must stay in step: a field added
 * to one needs adding to the other, or it is either never bound or never released.
 */
package com.brarero.otdr.widget;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.otdr.R;

public class OTDRDetailView_ViewBinding implements Unbinder {
  private OTDRDetailView target;

  public OTDRDetailView_ViewBinding(OTDRDetailView target) {
    // With no separate root, the target itself is searched, so its child views must already be
    // inflated when this runs.
    this(target, target);
  }

  public OTDRDetailView_ViewBinding(OTDRDetailView target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the message names
    // the field. A layout mismatch therefore fails at bind time, not at first use.
    target.tvEndDistance = Utils.findRequiredViewAsType(source, R.id.tv_end_distance, "field 'tvEndDistance'", TextView.class);
    target.tvEndTloss = Utils.findRequiredViewAsType(source, R.id.tv_end_tloss, "field 'tvEndTloss'", TextView.class);
    target.tvEndEvents = Utils.findRequiredViewAsType(source, R.id.tv_end_events, "field 'tvEndEvents'", TextView.class);
    target.llHead = Utils.findRequiredViewAsType(source, R.id.ll_head, "field 'llHead'", LinearLayout.class);
    target.tvWavelength1 = Utils.findRequiredViewAsType(source, R.id.tv_wavelength1, "field 'tvWavelength1'", TextView.class);
    target.tvDistance = Utils.findRequiredViewAsType(source, R.id.tv_distance, "field 'tvDistance'", TextView.class);
    target.tvDistanceUnit = Utils.findRequiredViewAsType(source, R.id.tv_distance_unit, "field 'tvDistanceUnit'", TextView.class);
    target.tvTloss = Utils.findRequiredViewAsType(source, R.id.tv_tloss, "field 'tvTloss'", TextView.class);
    target.tvEvent = Utils.findRequiredViewAsType(source, R.id.tv_event, "field 'tvEvent'", TextView.class);
    target.ivPer = Utils.findRequiredViewAsType(source, R.id.iv_per, "field 'ivPer'", ReplaceSelectorImageView.class);
    target.osvView = Utils.findRequiredViewAsType(source, R.id.osv_view, "field 'osvView'", OtdrSimpleChartView.class);
    target.osdView = Utils.findRequiredViewAsType(source, R.id.osd_view, "field 'osdView'", OtdrSimpleDetailView.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", ReplaceSelectorImageView.class);
    target.btnCheck = Utils.findRequiredViewAsType(source, R.id.btn_check, "field 'btnCheck'", Button.class);
    target.llResult = Utils.findRequiredViewAsType(source, R.id.ll_result, "field 'llResult'", LinearLayout.class);
    // The otdr_chart element must be a MyLineChart in the layout or the type check fails; the host
    // relies on this type to reach the renderer setters.
    target.mLineChart = Utils.findRequiredViewAsType(source, R.id.otdr_chart, "field 'mLineChart'", MyLineChart.class);
    target.tvAbDistance = Utils.findRequiredViewAsType(source, R.id.tv_ab_distance, "field 'tvAbDistance'", TextView.class);
    target.tvAbLoss = Utils.findRequiredViewAsType(source, R.id.tv_ab_loss, "field 'tvAbLoss'", TextView.class);
    target.tvAbAtten = Utils.findRequiredViewAsType(source, R.id.tv_ab_atten, "field 'tvAbAtten'", TextView.class);
    target.tvWavelength = Utils.findRequiredViewAsType(source, R.id.tv_wavelength, "field 'tvWavelength'", TextView.class);
    target.tvRange = Utils.findRequiredViewAsType(source, R.id.tv_range, "field 'tvRange'", TextView.class);
    target.tvPulseWidth = Utils.findRequiredViewAsType(source, R.id.tv_pulseWidth, "field 'tvPulseWidth'", TextView.class);
    target.llDetail = Utils.findRequiredViewAsType(source, R.id.ll_detail, "field 'llDetail'", LinearLayout.class);
    target.lvList = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'lvList'", ListView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.ll_result_total = Utils.findRequiredViewAsType(source, R.id.ll_result_total, "field 'll_result_total'", LinearLayout.class);
    target.tv_tloss_total = Utils.findRequiredViewAsType(source, R.id.tv_tloss_total, "field 'tv_tloss_total'", TextView.class);
    target.tv_distance_total = Utils.findRequiredViewAsType(source, R.id.tv_distance_total, "field 'tv_distance_total'", TextView.class);
  }

  @Override
  public void unbind() {
    OTDRDetailView target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views, so the host does not keep the layout alive after
    // unbinding.
    target.tvEndDistance = null;
    target.tvEndTloss = null;
    target.tvEndEvents = null;
    target.llHead = null;
    target.tvWavelength1 = null;
    target.tvDistance = null;
    target.tvDistanceUnit = null;
    target.tvTloss = null;
    target.tvEvent = null;
    target.ivPer = null;
    target.osvView = null;
    target.osdView = null;
    target.ivNext = null;
    target.btnCheck = null;
    target.llResult = null;
    target.mLineChart = null;
    target.tvAbDistance = null;
    target.tvAbLoss = null;
    target.tvAbAtten = null;
    target.tvWavelength = null;
    target.tvRange = null;
    target.tvPulseWidth = null;
    target.llDetail = null;
    target.lvList = null;
    target.tvState = null;
    target.ll_result_total = null;
    target.tv_tloss_total = null;
    target.tv_distance_total = null;
  }
}
