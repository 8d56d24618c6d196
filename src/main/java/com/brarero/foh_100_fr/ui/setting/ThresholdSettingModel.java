package com.brarero.foh_100_fr.ui.setting;

/**
 * One pass range, stored as a JSON list under the pref "ThresholdSetting". type is one of
 * "ONU,ONU", "ONU,SPL", "OLT,ONU", "OLT,SPL"; lower and upper are in dBm.
 */
public class ThresholdSettingModel {
    public String type;
    public float lower;
    public float upper;
}
