package com.ro.gameassistant;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * Robolectric's MediaPlayer is a shadow that decodes nothing: it is told each bundled guide clip's
 * length (2 s each, as src/main/assets/guide/ holds them) through its media info, keyed by the
 * clip's place in the apk as the player opens it.
 */
final class GuideClips {
    static final int DURATION_MS = 2000;
    static final String[] FILES = {"guide/custom.mp4", "guide/transparency.mp4", "guide/delete_btn.mp4",
            "guide/ie_scheme.mp4", "guide/delete_scheme.mp4"};

    /**
     * Must run before any activity opens a clip. The shadow player finds a clip's length by the
     * DataSource it opens, so unregistered clips have no length here.
     */
    static void register(Context context) throws IOException {
        for (String file : FILES) {
            ShadowMediaPlayer.addMediaInfo(source(context, file), new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        }
    }

    /**
     * Equal DataSources come from the same asset, so tests compare this with
     * player.getDataSource(). The descriptor is closed once its DataSource is built.
     */
    static DataSource source(Context context, String file) throws IOException {
        try (AssetFileDescriptor fd = context.getAssets().openFd(file)) {
            return DataSource.toDataSource(fd);
        }
    }
}
