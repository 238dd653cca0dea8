package com.torsalix.info.model;

/**
 * Reply of GET user/collection: {"detail": [{"type": 1, "collection": [ids]}]}.
 */
public class CollectuionData {
    private CollectuionList[] detail;

    public CollectuionData() {
    }

    public CollectuionList[] getDetail() {
        return detail;
    }
}
