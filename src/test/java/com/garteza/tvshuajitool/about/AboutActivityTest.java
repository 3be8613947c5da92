/*
 * Checks that AboutActivity first shows the texts from its layout and then replaces them with what
 * it gets from the ROM server, in portrait and in TV landscape.
 */
package com.garteza.tvshuajitool.about;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.TvHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server has to run before the activity is built, because the screen's later text and
        // image come from it.
        TvHost.server();
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    @Test
    @Config(qualifiers = "port")
    public void portraitShowsVersionAndTheGroupsNameAndNumber() throws Exception {
        assertEquals("当前版本：1.0", view(R.id.about_version_tv).getText().toString());
        // Right after setup the layout's own group text is still shown; waitFor passes only once
        // the server's reply has replaced it.
        assertEquals("刷机交流QQ群:\t8211211", view(R.id.qq_group_tv).getText().toString());
        TvHost.waitFor(() -> view(R.id.qq_group_tv).getText().toString().equals("电视刷机交流群:\t61234567"));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void landscapeShowsTheGroupsNameAndImage() throws Exception {
        // Index 1 of getCompoundDrawables is the top drawable; its bounds are copied before the
        // swap.
        Drawable layoutImage = view(R.id.qq_group_tv).getCompoundDrawables()[1];
        Rect size = new Rect(layoutImage.getBounds());
        // The check is by identity, so any new drawable object counts as the swap.
        TvHost.waitFor(() -> view(R.id.qq_group_tv).getCompoundDrawables()[1] != layoutImage);
        assertEquals("电视刷机交流群", view(R.id.qq_group_tv).getText().toString());
        // The downloaded image is given the same bounds as the layout's image.
        assertEquals(size, view(R.id.qq_group_tv).getCompoundDrawables()[1].getBounds());
    }
}
