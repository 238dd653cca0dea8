/*
 * Gson target for a futures ticker. exchange and symbol name the pair, and last, open, high, low
 * and volume are parsed as doubles, unlike the string prices of MarketTicker. There are no
 * setters.
 */
package com.torsalix.info.model;

/**
 * A futures ticker from the websocket (a message that carries market_type).
 */
public class MarketForward {
    private String exchange;
    private String symbol;
    private double last;
    private double open;
    private double high;
    private double low;
    private double volume;

    public MarketForward() {
    }

    public String getExchange() {
        return exchange;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getLast() {
        return last;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getVolume() {
        return volume;
    }
}
