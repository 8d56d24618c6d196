/*
 * Holds a title plus key and value string arrays, filled from JSON by Gson.
 */
package com.brarero.foh_100_fr.ui.pdf;

public class PDFDataModel {
    public String title;
    public String[] keyStr;
    public String[] valStr;
}
