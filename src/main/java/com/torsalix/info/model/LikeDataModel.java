package com.torsalix.info.model;

/**
 * One entry of LikeData.detail: the like counts of one content type.
 */
public class LikeDataModel {
    private Like[] like;

    public LikeDataModel() {
    }

    public Like[] getLike() {
        return like;
    }
}
