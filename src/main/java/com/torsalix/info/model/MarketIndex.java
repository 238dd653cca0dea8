/*
 * Gson target for the pushed market index. last and open are floats, while the 7-day high, 7-day
 * volume and total market value stay strings; only getters exist.
 */
package com.torsalix.info.model;

/**
 * The market index as the websocket pushes it.
 */
public class MarketIndex {
    private float last;
    private float open;
    private String high_7d;
    private String volume_7d;
    private String total_market_value;

    public MarketIndex() {
    }

    public float getLast() {
        return last;
    }

    public float getOpen() {
        return open;
    }

    public String getHigh_7d() {
        return high_7d;
    }

    public String getVolume_7d() {
        return volume_7d;
    }

    public String getTotal_market_value() {
        return total_market_value;
    }
}
