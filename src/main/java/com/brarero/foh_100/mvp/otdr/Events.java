/*
 * Holds one OTDR event as display strings (number, type, distance, loss, reflectance and total
 * loss) for a table built through the SmartTable annotation. The annotation turns counting off and
 * sets the table's name.
 */
package com.brarero.foh_100.mvp.otdr;

import com.bin.david.form.annotation.SmartTable;

@SmartTable(count = false, name = "表名")
public class Events {
    public String nomber;
    public String type;
    public String distance;
    public String loss;
    public String relflect;

    public String tLoss;

    public Events(String nomber, String type, String distance, String loss, String relflect, String segment, String slope, String tLoss) {
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;
    }

    public Events(String nomber, String type, String distance, String loss, String relflect,String tLoss) {
        this.nomber = nomber;
        this.type = type;
        this.distance = distance;
        this.loss = loss;
        this.relflect = relflect;
        this.tLoss = tLoss;
    }
}
