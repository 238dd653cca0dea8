package com.torsalix.info.model;

/**
 * One market row with the values it is sorted by.
 */
public class TickerSort {
    private String exchange1;
    private String exchange2;
    private double last;
    private String volume;
    private double rose;

    public TickerSort() {
    }

    public String getExchange1() {
        return exchange1;
    }

    public void setExchange1(String exchange1) {
        this.exchange1 = exchange1;
    }

    public String getExchange2() {
        return exchange2;
    }

    public void setExchange2(String exchange2) {
        this.exchange2 = exchange2;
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
