/*
 * Adds a numeric last price and a rise to an Exchange row so rows can be ordered by them. volume
 * stays a string.
 */
package com.torsalix.info.model;

/**
 * One market row with the values it is sorted by.
 */
public class TickerSort extends Exchange {
    private double last;
    private String volume;
    /**
     * rose holds whatever the caller sets; nothing here computes it.
     */
    private double rose;

    public TickerSort() {
    }

    public double getLast() {
        return last;
    }

    public void setLast(double last) {
        this.last = last;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public double getRose() {
        return rose;
    }

    public void setRose(double rose) {
        this.rose = rose;
    }
}
