package com.torsalix.info.model;

/**
 * Reply of POST and PUT users/register: {"code": "0", "token": ..., "username": ...}.
 */
public class RegisterData {
    private String code;
    private String token;
    private String username;

    public RegisterData() {
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }
}
