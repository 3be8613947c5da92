/*
 * Drives GuideActivity on a TV-sized screen against the stub server. A known model plays its
 * tutorial video and logs its device info, while unknown models and models without tutorials get
 * an empty video url and placeholder text. start() builds the screen and waits for player state 2,
 * playing() reads the player's private url, and click() clicks and then drains the looper. Further
 * tests cover fullscreen and back handling, a screen destroyed before the replies arrive, and
 * focus scaling.
 */
package com.garteza.tvshuajitool.guide;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.garteza.tvshuajitool.R;
import com.garteza.tvshuajitool.TvHost;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class GuideActivityTest {
    private GuideActivity activity;
    private StandardGSYVideoPlayer player;

    @Before
    public void setUp() throws Exception {
        TvHost.server();
        TvHost.konkaT60u("SN-GUIDE");
    }

    private void start() throws InterruptedException {
        activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
        player = activity.findViewById(R.id.guide_videoplayer);
        // The url and state are set only when the server replies are handled on the main looper,
        // so tests wait for state 2 instead of reading them right after setup().
        TvHost.waitFor(() -> player.getCurrentState() == 2);
    }

    private String playing() {
        // Null means no video was ever set; the fallback case sets an empty string instead.
        return ReflectionHelpers.getField(player, "url");
    }

    /** Clicks, then runs the looper so the debounced views take the next click. */
    private void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        TvHost.waitFor(() -> true);
    }

    private String textGuideContent() throws InterruptedException {
        click(R.id.guid_txt_full_view_bt);
        // The text button opens TextGuideActivity, and the guide text travels in its content
        // extra.
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextGuideActivity.class.getName(), text.getComponent().getClassName());
        return text.getStringExtra("content");
    }

    @Test
    public void knownTvPlaysItsFirstTutorialAndShowsItsText() throws Exception {
        start();
        assertEquals("https://api.romhub.example/files/guide.mp4", playing());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log ->
                log.msg.contains("DEV_INFO") && log.msg.contains("Item=ModeInfo") && log.msg.contains("KONKA - MST6A638 - KONKA_T60U")));

        click(R.id.guid_txt_full_view_bt);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        TextGuideActivity text = Robolectric.buildActivity(TextGuideActivity.class, intent).setup().get();
        CharSequence shown = ((TextView) text.findViewById(R.id.jc_tv)).getText();
        assertTrue(shown.toString().startsWith("U盘刷机"));
        // The content is HTML: no literal bold tag may show and StyleSpans must exist, which
        // proves it was parsed rather than set as raw text.
        assertFalse(shown.toString().contains("<b>"));
        assertTrue(((Spanned) shown).getSpans(0, shown.length(), StyleSpan.class).length > 0);
    }

    @Test
    public void playerClicksPauseResumeAndGoFullscreenAndBackLeavesFullscreenFirst() throws Exception {
        start();
        click(R.id.guid_video_full_play_bt);
        assertTrue(player.isIfCurrentIsFullscreen());
        click(R.id.guide_videoplayer);
        assertEquals(5, player.getCurrentState());
        click(R.id.guide_videoplayer);
        assertEquals(2, player.getCurrentState());
        // Clicks on the player switch it between state 5 and state 2. This third click leaves it
        // at 5, so after back the next click brings it to 2 and the click after that goes
        // fullscreen.
        click(R.id.guide_videoplayer);

        // The first back only leaves fullscreen and must not finish the screen.
        activity.onBackPressed();
        assertFalse(player.isIfCurrentIsFullscreen());
        assertFalse(activity.isFinishing());
        click(R.id.guide_videoplayer);
        TvHost.waitFor(() -> player.getCurrentState() == 2);
        click(R.id.guide_videoplayer);
        assertTrue(player.isIfCurrentIsFullscreen());

        // From fullscreen two backs are needed: one leaves fullscreen, the next finishes the
        // screen.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullscreenBeforeTheRepliesAndLeavingBeforeThemPlayNothingLate() throws Exception {
        // Created only: the main looper has not run, so no reply has reached the screen yet.
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).create();
        activity = controller.get();
        player = activity.findViewById(R.id.guide_videoplayer);
        // The button's handler as its binding calls it: the binding's debounce needs a shown view.
        activity.onClick(activity.findViewById(R.id.guid_video_full_play_bt));
        assertTrue(player.isIfCurrentIsFullscreen());

        // Destroys the screen before any reply is handled, then sleeps and drains the looper for
        // about a second (50 × 20 ms) so late replies get to arrive.
        controller.destroy();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            TvHost.waitFor(() -> true);
        }
        // A late reply must neither set a url nor create orientationUtils on the destroyed screen.
        assertNull(playing());
        assertNull(ReflectionHelpers.getField(activity, "orientationUtils"));
    }

    @Test
    public void focusScalesTheButtonsUpAndBack() throws Exception {
        start();
        View full = activity.findViewById(R.id.guid_video_full_play_bt);
        View text = activity.findViewById(R.id.guid_txt_full_view_bt);
        full.requestFocus();
        // The focused button scales to 1.045; when focus moves on, it goes back to 1 and the newly
        // focused button grows.
        TvHost.waitFor(() -> full.getScaleX() == 1.045f);
        text.requestFocus();
        TvHost.waitFor(() -> full.getScaleX() == 1f && text.getScaleY() == 1.045f);
    }

    @Test
    public void unknownTvOrMissingTutorialsPlayTheFallback() throws Exception {
        // First an unknown model, then a known model with no tutorials; both must give an empty
        // url and the same placeholder text.
        TvHost.tv("Sony", "Sony", "BRAVIA-X90", "bravia", "SN-GUIDE");
        start();
        assertEquals("", playing());
        assertEquals("您这个型号的教程还在整理中", textGuideContent());

        TvHost.tv("Haier", "Haier", "K43", "k43", "SN-GUIDE");
        start();
        assertEquals("", playing());
        assertEquals("您这个型号的教程还在整理中", textGuideContent());
    }
}
