package com.torsalix.info.service;

/**
 * Only a type: MainActivity keeps a field of it, the update dialog goes through
 * AllenVersionChecker.
 */
public class AppUpdataManger {
}
