package com.torsalix.info.model;

/**
 * Reply of POST user/comment: {"code": 0}.
 */
public class Result {
    private Integer code;

    public Result() {
    }

    public Integer getCode() {
        return code;
    }
}
