/*
 * Mutable record for one OTDR event row; the constructor fills the seven text fields, while state,
 * isSelected and relflectType start at 0, false and 0 and are assigned directly afterwards.
 */
package com.brarero.otdr.model;

public class OTDREvents {
    public String number;
    public String type;
    public int state;
    public String distance;
    public String loss;
    public String attenCoofficent;
    public String relflect;
    public String tLoss;
    public boolean isSelected;
    public int relflectType;

    public OTDREvents(String number, String type, String distance, String loss, String attenCoofficent, String relflect, String tLoss) {
        this.number = number;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.attenCoofficent = attenCoofficent;
        this.relflect = relflect;
        this.tLoss = tLoss;
    }
}
