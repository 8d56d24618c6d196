package com.brarero.otdr.model;

/**
 * A point of the OTDR chart. The lists that hold it are declared but never filled, so it has no
 * members yet.
 */
public class ODTRChartDTO {
}
