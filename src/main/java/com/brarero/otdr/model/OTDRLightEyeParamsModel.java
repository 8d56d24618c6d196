/*
 * Holds four float thresholds (splice and connector loss, reflectivity, total loss) with defaults
 * and plain getters and setters, in a bean shape that OTDRParamsUtils turns into JSON and back.
 */
package com.brarero.otdr.model;

import java.io.Serializable;

/**
 * The field defaults apply to any new instance; when Gson restores saved JSON through the
 * no-argument constructor, only fields present in the JSON overwrite them.
 */
public class OTDRLightEyeParamsModel implements Serializable {
    /**
     * 空间熔接损耗（dB）
     */
    private float spliceLoss = 0.8f;
    /**
     * 空间环接损耗（dB）
     */
    private float connectorLoss = 0.8f;
    /**
     * 反射阈值
     */
    private float reflectivity = -40;
    /**
     * 全程损耗
     */
    private float totalLoss = 3;

    public float getSpliceLoss() {
        return spliceLoss;
    }

    public void setSpliceLoss(float spliceLoss) {
        this.spliceLoss = spliceLoss;
    }

    public float getConnectorLoss() {
        return connectorLoss;
    }

    public void setConnectorLoss(float connectorLoss) {
        this.connectorLoss = connectorLoss;
    }

    public float getReflectivity() {
        return reflectivity;
    }

    public void setReflectivity(float reflectivity) {
        this.reflectivity = reflectivity;
    }

    public float getTotalLoss() {
        return totalLoss;
    }

    public void setTotalLoss(float totalLoss) {
        this.totalLoss = totalLoss;
    }
}
