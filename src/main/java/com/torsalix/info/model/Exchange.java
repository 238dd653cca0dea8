package com.torsalix.info.model;

/**
 * One row of the market list: exchange1 is the shown name, exchange2 is exchange_base_quote.
 */
public class Exchange {
    private String exchange1;
    private String exchange2;

    public Exchange() {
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
}
