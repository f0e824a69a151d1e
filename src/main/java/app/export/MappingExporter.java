/*
 * Exports one package's gamepad mapping config as a JSON file under Download/Mapping in shared
 * storage, working on a background thread, and then reports the result with a toast.
 * doInBackground reads the package name from the first parameter and loads that package's config.
 * It stamps the config with the server version, picks a file name not already taken and writes the
 * file. On failure it returns null, and onPostExecute on the main thread turns that into either a
 * failure toast or a toast showing the saved path.
 */
package app.export;

import app.core.GamepadConfigManager;

import app.system.ToastUtil;

import gamepad.service.GamepadServiceManager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.ro.gameassistant.R;
import com.ro.mapping.base.config.GamepadConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MappingExporter extends AsyncTask<String, Void, File> {
	private Context context;

	public MappingExporter(Context context) {
		this.context = context;
	}

	/**
	 * The shared storage, /sdcard on a device.
	 */
	private static String sdcard() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Returns only the file name, not the full path. It tries title.json, then title_1.json,
	 * title_2.json and so on until a name is free. For example, if Race.json and Race_1.json both
	 * exist, the result is Race_2.json.
	 */
	private String uniqueFileName(GamepadConfig config) {
		String parent = sdcard() + "/Download/Mapping";
		File dst = new File(parent, config.title() + ".json");
		for (int i = 1; dst.exists(); i++) {
			dst = new File(parent, config.title() + "_" + i + ".json");
		}
		return dst.getName();
	}

	@Override
	protected File doInBackground(String... params) {
		// Only the first parameter is read, and an empty parameter array throws here.
		String packageName = params[0];
		GamepadConfig config = GamepadConfigManager.getInstance().loadConfig(packageName);
		// The server version replaces whatever version the loaded config carried, so the exported
		// file records the version it was written against.
		config.version = GamepadServiceManager.getInstance().getServerVersion();
		File dst = new File(sdcard() + "/Download/Mapping", uniqueFileName(config));
		// The directory chain is created when missing and the result is ignored. If the directory
		// cannot be made, opening the stream throws an IOException and the export returns null.
		dst.getParentFile().mkdirs();
		try {
			GamepadConfigManager.writeConfig(config, new FileOutputStream(dst));
		} catch (IOException e) {
			e.printStackTrace();
			// Null is the failure signal that onPostExecute checks.
			return null;
		}
		return dst;
	}

	@Override
	protected void onPostExecute(File dst) {
		super.onPostExecute(dst);
		if (dst == null) {
			ToastUtil.showResource(R.string.message_failure);
			return;
		}
		// Swaps the raw storage prefix for a localised storage name in the message.
		String file = dst.getPath().replace(sdcard(), context.getString(R.string.storage_location_internal));
		// For example, if sdcard() is /sdcard, the path /sdcard/Download/Mapping/Race.json is
		// shown as the localised storage name followed by /Download/Mapping/Race.json.
		ToastUtil.show(context.getString(R.string.message_exporting_location, file));
	}
}
