package com.torsalix.info.model;

/**
 * The market index as the HTTP ticker request returns it.
 */
public class IndexMarket {
    private double last;
    private double open;

    public IndexMarket() {
    }

    public double getLast() {
        return last;
    }

    public double getOpen() {
        return open;
    }
}
