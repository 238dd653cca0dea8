package com.torsalix.info.model;

/**
 * Reply of users/sms (sending and checking a code): {"code": "0", "message": ...}.
 */
public class Phone {
    private String code;
    private String message;

    public Phone() {
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
