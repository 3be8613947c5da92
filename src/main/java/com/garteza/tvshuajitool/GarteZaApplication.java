/*
 * Exposes four app-wide switches, each read from its boolean resource on every call with nothing
 * cached; an Application subclass can override one method to force a mode.
 */
package com.garteza.tvshuajitool;

import android.app.Application;

/**
 * The app's modes, read from the R.bool settings in res/values.
 */
public class GarteZaApplication extends Application {

    public boolean isWeishi() {
        return getResources().getBoolean(R.bool.weishi);
    }

    public boolean isMonitor() {
        return getResources().getBoolean(R.bool.monitor);
    }

    public boolean isPayEnabled() {
        return getResources().getBoolean(R.bool.pay_enabled);
    }

    public boolean isApplyEnabled() {
        return getResources().getBoolean(R.bool.apply_enabled);
    }
}
