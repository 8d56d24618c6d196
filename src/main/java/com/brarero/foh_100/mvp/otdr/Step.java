/*
 * A name and value pair, annotated as a SmartTable row type named Step.
 */
package com.brarero.foh_100.mvp.otdr;

import com.bin.david.form.annotation.SmartTable;

@SmartTable(name = "Step")
public class Step {
    public String name;
    public String value;
}
