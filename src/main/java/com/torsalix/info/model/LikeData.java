package com.torsalix.info.model;

/**
 * Reply of GET user/like: {"detail": [{"type": 1, "like": [...]}]}.
 */
public class LikeData {
    private LikeDataModel[] detail;

    public LikeData() {
    }

    public LikeDataModel[] getDetail() {
        return detail;
    }
}
