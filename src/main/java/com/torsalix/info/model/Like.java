package com.torsalix.info.model;

/**
 * Like and dislike counts of one live item, kept as text because they are shown in TextViews.
 */
public class Like {
    private String id;
    private String positive;
    private String negative;

    public Like() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPositive() {
        return positive;
    }

    public void setPositive(String positive) {
        this.positive = positive;
    }

    public String getNegative() {
        return negative;
    }

    public void setNegative(String negative) {
        this.negative = negative;
    }
}
