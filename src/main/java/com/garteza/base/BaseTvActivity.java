/*
 * Lets a TV screen switch the window's fullscreen flag on and off at run time, so a subclass can
 * hide the status bar with true and bring it back with false.
 */
package com.garteza.base;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Base for the TV screens.
 */
public class BaseTvActivity extends Activity {

    /**
     * Sets or clears the window's fullscreen flag.
     */
    public void enableFullscreen(boolean enable) {
        if (enable) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
