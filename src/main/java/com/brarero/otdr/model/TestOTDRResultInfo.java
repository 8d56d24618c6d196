/*
 * Bundles one finished test into the chart point list, the event table list, a link type code and
 * the total length, all given to the constructor and replaceable through setters.
 */
package com.brarero.otdr.model;

import java.util.List;

public class TestOTDRResultInfo {
    /**
     * 曲线数据
     */
    private List<ODTRChartDTO> chartList;
    /**
     * 表格数据
     */
    private List<OTDRTableDTO> tableList;

    private int linkType;
    /**
     * 总长度
     */
    private double distance;

    /**
     * The two lists are stored by reference, so later changes to the caller's lists show up
     * through getChartList and getTableList.
     */
    public TestOTDRResultInfo(List<ODTRChartDTO> chartList, List<OTDRTableDTO> tableList, int linkType, double distance) {
        this.chartList = chartList;
        this.tableList = tableList;
        this.linkType = linkType;
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public List<ODTRChartDTO> getChartList() {
        return chartList;
    }

    public void setChartList(List<ODTRChartDTO> chartList) {
        this.chartList = chartList;
    }

    public List<OTDRTableDTO> getTableList() {
        return tableList;
    }

    public void setTableList(List<OTDRTableDTO> tableList) {
        this.tableList = tableList;
    }
}
