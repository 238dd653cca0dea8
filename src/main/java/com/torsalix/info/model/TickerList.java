package com.torsalix.info.model;

/**
 * Reply of market/v1/secondclass: one row per pair, [name, exchange, base, quote, type(, subinfo)].
 */
public class TickerList {
    private String[][] data;

    public TickerList() {
    }

    public String[][] getData() {
        return data;
    }
}
