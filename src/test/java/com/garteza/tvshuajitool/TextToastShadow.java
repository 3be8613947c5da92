/*
 * Robolectric shadow that replaces Toast.makeText so a text toast carries a text view built by
 * ToastPresenter along with its text and duration.
 */
package com.garteza.tvshuajitool;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's text toast: as Android does for apps that target below 30, makeText gives the toast
 * the platform's text view, which Robolectric's own shadow leaves out.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        // The view is set before the text, the same order the platform's makeText uses for these
        // apps.
        toast.setView(ToastPresenter.getTextToastView(context, text));
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
