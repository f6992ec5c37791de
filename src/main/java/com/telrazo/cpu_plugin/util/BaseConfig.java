/*
 * Holds a Context that init stores, which MemoryUtil later reads to reach system services.
 */
package com.telrazo.cpu_plugin.util;

import android.content.Context;

public class BaseConfig {

    public static Context app;

    public static void init(Context context){
        app = context;
    }
}
