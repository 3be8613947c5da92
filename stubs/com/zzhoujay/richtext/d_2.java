/*
 * Stand-in for the rich-text library's entry point, under the name the app calls
 * (com.zzhoujay.richtext.d_2): a(Context) sets it up, a(String) takes the text and a(TextView)
 * shows it there as rich text through android.text.Html.
 */
package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

public class d_2 {
    private final String text;

    private d_2(String text) {
        this.text = text;
    }

    public static void a(Context context) {
    }

    public static d_2 a(String text) {
        return new d_2(text);
    }

    public void a(TextView textView) {
        textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }
}
