package com.torsalix.info.base;

import android.app.Application;

public class MyApp extends Application {
    /**
     * The login token; "" means signed out.
     */
    public static String token = "";
    /**
     * The screen that started the last share.
     */
    public static String shareActivityName;
}
