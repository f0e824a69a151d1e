/*
 * Drives the guide screen and the video player: each guide entry's click must start an intent
 * whose "filename" extra names the clip at the same index, and the player must open that clip and
 * reach STARTED. setUp registers the clip lengths with the shadow MediaPlayer and captures each
 * player as it is created, so a test reads the player its activity built. Further tests check that
 * a file found nowhere finishes the activity and releases the player, that the labels and seek bar
 * follow playback and seeks, and that a file in the vendor directory is opened in place of the
 * asset.
 */
package com.ro.gameassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ro.gameassistant.activity.GuideActivity;
import com.ro.gameassistant.activity.PlayVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Overwritten on every MediaPlayer construction, so after several plays in one test only the
     * newest player is held.
     */
    private MediaPlayer mediaPlayer;
    private ShadowMediaPlayer player;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity exists, so the shadow already has a 2000 ms length for each
        // asset clip when the player sets its data source.
        GuideClips.register(app);
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            mediaPlayer = created;
            player = shadow;
        });
    }

    /**
     * setup takes the activity through create, start and resume; idling the main looper then runs
     * work the player posted, so assertions see its state after those callbacks.
     */
    private PlayVideoActivity play(Intent intent) {
        PlayVideoActivity activity = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void eachGuideEntryPlaysItsVideoAndUpCloses() throws Exception {
        // as the drawer opens it
        Intent open = new Intent(app, GuideActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checks that the manifest lets an explicit intent reach GuideActivity.
        assertNotNull(app.getPackageManager().resolveActivity(open, 0));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, open).setup().get();
        // Ordered to match GuideClips.FILES: index i pairs an entry with its clip, so reordering
        // either array breaks the pairing.
        int[] entries = {R.id.custom_guide, R.id.transparency_guide, R.id.delete_button_guide,
                R.id.ie_scheme_guide, R.id.delete_scheme_guide};
        for (int i = 0; i < entries.length; i++) {
            guide.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // exactly once.
            Intent started = shadowOf(guide).getNextStartedActivity();
            assertEquals(GuideClips.FILES[i], started.getStringExtra("filename"));
            assertNotNull(app.getPackageManager().resolveActivity(started, 0));
            play(started);
            // The expected source is built from the same asset descriptor, so equality shows the
            // asset copy was opened.
            assertEquals(GuideClips.source(app, GuideClips.FILES[i]), player.getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        }
        // The toolbar's up arrow arrives as the android.R.id.home menu item.
        shadowOf(guide).clickMenuItem(android.R.id.home);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aVideoInNeitherPlaceClosesThePlayer() {
        Intent intent = new Intent(app, PlayVideoActivity.class).putExtra("filename", "guide/none.mp4");
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
        // END is the shadow's state for a released player, so destroying the activity must release
        // it.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void playerShowsDurationFollowsSeeksAndCloses() {
        PlayVideoActivity activity = play(new Intent(app, PlayVideoActivity.class).putExtra("filename", "guide/custom.mp4"));
        TextView current = activity.findViewById(R.id.current_time);
        SeekBar seekBar = activity.findViewById(R.id.media_progress_bar);
        assertTrue(mediaPlayer.isLooping());
        // 2000 ms shown as minutes and seconds gives "00:02"; the seek bar's range is in
        // milliseconds.
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.duration_time)).getText().toString());
        assertEquals(GuideClips.DURATION_MS, seekBar.getMax());

        // Advancing the clock by one second moves the started shadow player to 1000 ms, which the
        // activity's updates show as "00:01" and copy to the seek bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", current.getText().toString());
        assertEquals(mediaPlayer.getCurrentPosition(), seekBar.getProgress());

        // setProgress reports fromUser as false, so the listener is then called by hand with true,
        // as a user drag would report it.
        seekBar.setProgress(300);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 300, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, mediaPlayer.getCurrentPosition());

        // Closing must both finish the activity and release the player.
        activity.findViewById(R.id.button_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    @Config(qualifiers = "sw400dp")
    public void vendorFileWinsOverAsset() throws Exception {
        File vendor = new File("/vendor/etc/res/GameAssistant/guide/custom.mp4");
        File top = vendor; // the first part of the path that the test makes, and removes after
        while (!top.getParentFile().exists()) top = top.getParentFile();
        if (vendor.exists()) top = null; // a real vendor file is used and left alone
        vendor.getParentFile().mkdirs();
        vendor.createNewFile();
        try {
            // The player opens the vendor copy by path, so its media info is keyed by a path data
            // source rather than an asset descriptor.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(vendor.getPath()), new ShadowMediaPlayer.MediaInfo(GuideClips.DURATION_MS, 0));
            PlayVideoActivity activity = play(new Intent(app, PlayVideoActivity.class).putExtra("filename", "guide/custom.mp4"));
            assertEquals(DataSource.toDataSource(vendor.getPath()), player.getDataSource());
            // a screen that is neither compact nor large takes the plain layout
            assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
        } finally {
            if (top != null) {
                // Reverse order puts children before parents, so each directory is already empty
                // when it is deleted.
                try (var paths = Files.walk(top.toPath())) {
                    paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
                }
            }
        }
    }
}
