/*
 * Exports a stored config by id through MappingExporter, then checks the file name, the toast text
 * and a read-back of the file. The files sit under Download/Mapping in external storage.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import app.core.GamepadConfigManager;

import com.ro.mapping.base.config.GamepadConfig;

import mappingserver.MappingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class MappingExporterTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * execute starts the export, and get waits for its File, which is null on failure. The main
     * looper is idled afterwards so the toast posted at the end is shown.
     */
    private File export(String id) throws Exception {
        MappingExporter exporter = new MappingExporter(app);
        exporter.execute(id);
        File file = exporter.get();
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    @Test
    public void writesAStoredConfigThatReadsBackUnderAFreeFileName() throws Exception {
        GamepadConfig config = new GamepadConfig();
        config.id = "5";
        config.packageName = "com.game";
        config.addTitleAndDescription("default", "Pad", "Two sticks");
        GamepadConfigManager.getInstance().saveConfig(config);

        // The file name comes from the title "Pad" plus .json.
        assertEquals("Pad.json", export("5").getName());
        File second = export("5");
        // A second export of the same config keeps the first file and takes the first free name,
        // with the suffix _1.
        assertEquals("Pad_1.json", second.getName());
        // The toast gives the path under "Internal storage" rather than the absolute directory.
        assertEquals("Config exported to Internal storage/Download/Mapping/Pad_1.json", ShadowToast.getTextOfLatestToast());

        GamepadConfig read = GamepadConfigManager.readConfig(new FileInputStream(second));
        assertEquals("com.game", read.packageName);
        assertEquals("Two sticks", read.description());
        // The written JSON keeps the package and description, and carries MappingServer.VERSION as
        // its version.
        assertEquals(MappingServer.VERSION, read.version);
    }

    @Test
    public void aWriteThatFailsIsToldAsAFailure() throws Exception {
        GamepadConfig config = new GamepadConfig();
        config.id = "6";
        config.addTitleAndDescription("default", "Pad", "");
        GamepadConfigManager.getInstance().saveConfig(config);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // A plain file named Mapping sits where the export directory should be, so the write can't
        // succeed.
        new File(download, "Mapping").createNewFile();

        // The failed export returns null and shows "Failure".
        assertNull(export("6"));
        assertEquals("Failure", ShadowToast.getTextOfLatestToast());
    }
}
