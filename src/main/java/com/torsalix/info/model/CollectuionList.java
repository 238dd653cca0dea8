package com.torsalix.info.model;

/**
 * The collected ids of one type: 1 for live items, 2 for news articles.
 */
public class CollectuionList {
    private Integer type;
    private Integer[] collection;

    public CollectuionList() {
    }

    public Integer getType() {
        return type;
    }

    public Integer[] getCollection() {
        return collection;
    }
}
