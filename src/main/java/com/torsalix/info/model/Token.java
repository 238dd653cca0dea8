/*
 * Gson target for a login reply: the code, the token and the user name. RegisterData inherits all
 * three.
 */
package com.torsalix.info.model;

/**
 * Reply of GET users/token: {"code": "0", "token": ..., "username": ...}.
 */
public class Token {
    private String code;
    private String token;
    private String username;

    public Token() {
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
