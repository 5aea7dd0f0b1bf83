/*
 * Application class that only enables multidex, by extending MultiDexApplication, and keeps the
 * default startup.
 */
package com.cylarel.chatfiction;

import android.support.multidex.MultiDexApplication;

public class Game extends MultiDexApplication {

    //***************************************
    //                                      *
    //          LIFE CYCLE                  *
    //                                      *
    //***************************************

    @Override
    public void onCreate() {

        super.onCreate();
    }
}
