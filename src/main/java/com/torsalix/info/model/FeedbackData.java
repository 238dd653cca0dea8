package com.torsalix.info.model;

/**
 * Reply of POST user/feedback: {"code": "0"}.
 */
public class FeedbackData {
    private String code;

    public FeedbackData() {
    }

    public String getCode() {
        return code;
    }
}
