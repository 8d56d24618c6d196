/*
 * Carries one row of the results table as six strings, set together in the constructor and changed
 * one by one through setters; compared with OTDREvents it has no attenuation coefficient, state,
 * selection flag or reflection type.
 */
package com.brarero.otdr.model;

/**
 * All values are kept as strings, so callers convert numbers to text before construction and parse
 * them back if they need arithmetic.
 */
public class OTDRTableDTO {
    private String nomber;
    private String type;
    private String distance;
    private String loss;
    private String relflect;
    private String tLoss;

    public OTDRTableDTO(String nomber, String type, String distance, String loss, String relflect, String tLoss) {
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;
    }

    public String getNomber() {
        return nomber;
    }

    public void setNomber(String nomber) {
        this.nomber = nomber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLoss() {
        return loss;
    }

    public void setLoss(String loss) {
        this.loss = loss;
    }

    public String getRelflect() {
        return relflect;
    }

    public void setRelflect(String relflect) {
        this.relflect = relflect;
    }

    /**
     * The accessors for tLoss keep its lowercase t and only add get or set in front, which is why
     * they read gettLoss and settLoss.
     */
    public String gettLoss() {
        return tLoss;
    }

    public void settLoss(String tLoss) {
        this.tLoss = tLoss;
    }
}
