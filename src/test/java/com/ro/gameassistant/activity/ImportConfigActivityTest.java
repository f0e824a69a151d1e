/*
 * Tests the config import screen end to end under Robolectric. Each case writes bytes to a cache
 * file, starts the activity for package com.game and answers its content picker with that file's
 * Uri. It then reads the message of the dialog the activity shows. Configs are serialized with the
 * manager's own writer, so the bytes are what an export produces, and what got saved is read back
 * from that manager's stored list.
 */
package com.ro.gameassistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.core.GamepadConfigManager;

import com.ro.mapping.base.config.GamepadConfig;

import mappingserver.MappingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportConfigActivityTest {
    /**
     * Supplies the cache directory that both helpers write into.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the activity of the latest import so a test can check that it finishes once its dialog
     * closes.
     */
    private Activity activity;

    /**
     * The fixed id "1" lets a test tell whether the saved copy was given a new id; the title is
     * stored under the "default" key with an empty description.
     */
    private static GamepadConfig config(String packageName, String title, int version) {
        GamepadConfig config = new GamepadConfig();
        config.id = "1";
        config.packageName = packageName;
        config.version = version;
        config.addTitleAndDescription("default", title, "");
        return config;
    }

    /**
     * Each call overwrites the same file. The activity must first ask for content with
     * ACTION_GET_CONTENT; that request intent is then answered with RESULT_OK and the file Uri,
     * and the latest alert dialog's message is the return value.
     */
    private String importFile(byte[] content) throws Exception {
        File file = new File(app.getCacheDir(), "pad.json");
        Files.write(file.toPath(), content);
        activity = Robolectric.buildActivity(ImportConfigActivity.class,
                ImportConfigActivity.createIntent(app, "com.game")).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker intent itself is handed back so the shadow can match the result to the
        // pending request.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Round-trips through a file so the import reads exactly the bytes the manager writes.
     */
    private String importConfig(GamepadConfig config) throws Exception {
        File file = new File(app.getCacheDir(), "export.json");
        GamepadConfigManager.writeConfig(config, new FileOutputStream(file));
        return importFile(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aPickedConfigOfThePackageIsSavedAndTheActivityEndsWithTheDialog() throws Exception {
        assertEquals("The config was imported.", importConfig(config("com.game", "Race", MappingServer.VERSION)));
        GamepadConfig saved = GamepadConfigManager.getInstance().getConfigList("com.game").get(0);
        assertEquals("Race", saved.title());
        // The stored copy gets a fresh id rather than keeping the exported "1".
        assertTrue(!saved.id.equals("1"));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Dismissing only posts the follow-up work; idling the main looper runs it, so finishing
        // becomes visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableFilesBadTitlesAndOtherPackagesAreRefused() throws Exception {
        String unreadable = "The file could not be read as a config.";
        assertEquals(unreadable, importFile("not a config".getBytes(StandardCharsets.UTF_8)));
        assertEquals(unreadable, importFile(new byte[0]));
        // An empty title and a 41-character one are refused, while the 40-character title below is
        // accepted, so titles of 1 to 40 characters pass.
        assertEquals(unreadable, importConfig(config("com.game", "", MappingServer.VERSION)));
        assertEquals(unreadable, importConfig(config("com.game", "x".repeat(41), MappingServer.VERSION)));
        // A well-formed config for another package gets its own message naming the expected
        // package.
        assertEquals("This config is not for com.game.", importConfig(config("com.other", "Race", MappingServer.VERSION)));
        // None of the refused imports left anything stored.
        assertTrue(GamepadConfigManager.getInstance().getConfigList("com.game").isEmpty());
    }

    @Test
    public void aConfigOfAnotherServerVersionIsSavedOnlyWhenConfirmed() throws Exception {
        // A config one version above the server's asks a question instead of being saved at once.
        String asked = importConfig(config("com.game", "x".repeat(40), MappingServer.VERSION + 1));
        assertTrue(asked.contains("another version"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming posts the save, so the looper is idled before the second dialog and the
        // stored list are checked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The config was imported.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, GamepadConfigManager.getInstance().getConfigList("com.game").size());
    }
}
