/*
 * Plain holder of one OTDR event row, kept as six public strings.
 */
package com.brarero.sdk.bluetooth.model;

public class OTDREvents {

    public String nomber;
    public String type;
    public String distance;
    public String loss;
    public String relflect;
    public String tLoss;

    public OTDREvents(String nomber, String type, String distance, String loss, String relflect, String tLoss) {
        super();
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;
    }

    /**
     * segment and slope are accepted but not stored, so this gives the same object as the
     * six-argument constructor.
     */
    public OTDREvents(String nomber, String type, String distance, String loss, String relflect, String segment, String slope, String tLoss) {
        super();
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;


    }
}
