package com.mivorio.dev518376.app501463;

import android.app.Application;

/**
 * The app's Application, named in the manifest; getInstance() hands it to code without a Context.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
