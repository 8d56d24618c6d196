/*
 * Pairs a title type string with a count for one list heading.
 */
package com.brarero.sdk.data;

/**
 * Describe: RecyclerView标题列数据
 */
public class RecyclerTitle {
    public String type;
    public int num;

    public RecyclerTitle(String type, int num) {
        this.type = type;
        this.num = num;
    }
}
