/*
 * Holds one port's check state and readings for the grid; the fragment fills statusCheck, its
 * texts, time, coordinates, ONU data and after powers.
 */
package com.brarero.foh_100.ui.check;

import com.brarero.sdk.data.UserInfo;

public class EndCheckModel {

    public int statusCheck;
    public String statusCheckStr;
    public String statusDetail;
    public String before1310;
    public String after1310;
    public String before1490;
    public String after1490;
    public String splitterRatio;
    public String splitterName;
    public String oltName;
    public String ponName;
    public String timestarp;
    public String longitude;
    public String latitude;
    public UserInfo userInfo;

    public int portIndex;
}
