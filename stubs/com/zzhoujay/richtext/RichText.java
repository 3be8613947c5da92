/*
 * Stand-in for the rich-text library's entry point (com.zzhoujay.richtext.RichText), which no
 * registry here serves: initCacheDir(Context) sets it up, from(String) takes the text and
 * into(TextView) shows it there as rich text through android.text.Html.
 */
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

public class RichText {
    private final String text;

    private RichText(String text) {
        this.text = text;
    }

    public static void initCacheDir(Context context) {
    }

    public static RichText from(String text) {
        return new RichText(text);
    }

    public void into(TextView textView) {
        textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }
}
