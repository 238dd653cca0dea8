/*
 * Gson target for the version check reply: the code, the latest version name and the download
 * link, all strings read through getters only.
 */
package com.torsalix.info.model;

/**
 * Reply of GET version: {"code": "0", "version": ..., "download_link": ...}.
 */
public class Version {
    private String code;
    private String version;
    private String download_link;

    public Version() {
    }

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getDownload_link() {
        return download_link;
    }
}
