/*
 * Holds the app's custom message permission name as a string constant.
 */
package com.torsalix.info;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE_PERMISSION = "com.torsalix.info.permission.JPUSH_MESSAGE";
  }
}
