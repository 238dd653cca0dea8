/*
 * Holds a spot ticker parsed by Gson, or one filled field by field through its setters from a
 * futures ticker. last, open and volume are strings while high and low are doubles. Copying from
 * MarketForward therefore needs last, open and volume turned into text.
 */
package com.torsalix.info.model;

/**
 * A spot ticker from the websocket. Futures tickers are copied into one as well.
 */
public class MarketTicker {
    private String exchange;
    private String symbol;
    /**
     * last and open are strings, so computing a change between them needs both parsed first.
     */
    private String last;
    private String open;
    private double high;
    private double low;
    private String volume;

    public MarketTicker() {
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }
}
