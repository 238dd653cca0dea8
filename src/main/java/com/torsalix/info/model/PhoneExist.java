package com.torsalix.info.model;

/**
 * Reply of GET users/register: code "10" for a registered telephone, "13" for an unknown one.
 */
public class PhoneExist {
    private String code;

    public PhoneExist() {
    }

    public String getCode() {
        return code;
    }
}
