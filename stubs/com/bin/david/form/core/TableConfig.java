package com.bin.david.form.core;

import android.view.View;

/**
 * Stand-in for SmartTable's TableConfig: whether the table draws its title row, the lettered
 * column row (A, B, ...) and the numbered row column (1, 2, ...). Each change re-lays out the
 * table.
 */
public class TableConfig {
    private final View table;
    private boolean showTableTitle = true;
    private boolean showXSequence = true;
    private boolean showYSequence = true;

    TableConfig(View table) {
        this.table = table;
    }

    public TableConfig setShowTableTitle(boolean show) {
        showTableTitle = show;
        table.requestLayout();
        return this;
    }

    public TableConfig setShowXSequence(boolean show) {
        showXSequence = show;
        table.requestLayout();
        return this;
    }

    public TableConfig setShowYSequence(boolean show) {
        showYSequence = show;
        table.requestLayout();
        return this;
    }

    public boolean isShowTableTitle() {
        return showTableTitle;
    }

    public boolean isShowXSequence() {
        return showXSequence;
    }

    public boolean isShowYSequence() {
        return showYSequence;
    }
}
