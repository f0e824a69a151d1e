/*
 * Declares the app's preference entries as static typed keys, each pairing a stored key with its
 * default value. The int and boolean entries read and write through Prefs.
 */
package app.settings;

public final class AppSettings extends PrefKeys{

	public static final StringPref gamepadName = new StringPref("custom_gamepad_name", "PlayStation3");
	/**
	 * Both floating-fps coordinates start at 0 until a position is saved.
	 */
	public static final IntPref fpsPositionX = new IntPref("floating_fps_position_x", 0);
	public static final IntPref fpsPositionY = new IntPref("floating_fps_position_y", 0);
	/**
	 * A float from 0 to 1 with default 0.8.
	 */
	public static final FloatPref layoutAlpha = new FloatPref("config_layout_alpha", 0.8F);
	public static final BoolPref firstRun = new BoolPref("first_run", true);
	public static final BoolPref showManageConfigHint = new BoolPref("show_manage_config_hint", true);
	public static final BoolPref showQuickSettingsHint = new BoolPref("show_quick_settings_hint", true);
	public static final BoolPref showEditSettingsHint = new BoolPref("show_edit_settings_hint", true);
	public static final BoolPref showFloatingIcon = new BoolPref("show_floating_icon", true);
	/**
	 * An int with default 100, unlike layoutAlpha, which is a float fraction.
	 */
	public static final IntPref alphaFloatingIcon = new IntPref("alpha_floating_icon", 100);
	public static final BoolPref showFloatingFps = new BoolPref("show_floating_fps", false);
	public static final BoolPref showFloatingInfo = new BoolPref("show_floating_info", false);
}
