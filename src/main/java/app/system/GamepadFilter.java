/*
 * Counts an input device as an eligible gamepad only if it reports the gamepad source and its name
 * is not in the exclusion list. The name check uses exact, case-sensitive equals through
 * List.contains.
 */
package app.system;

import android.view.InputDevice;

import java.util.List;

public class GamepadFilter {

	public static boolean isEligibleGamepad(final InputDevice device, final List<String> excludedDeviceNames) {
		final boolean isExternalGamepad = device.supportsSource(InputDevice.SOURCE_GAMEPAD);
		return isExternalGamepad && !excludedDeviceNames.contains(device.getName());
	}
}
