package com.torsalix.info.base;

import android.app.Application;

public class MyApp extends Application {
    /**
     * The login token; "" means signed out.
     */
    public static String firstString = "";
    /**
     * The screen that started the last share.
     */
    public static String secondString;
}
