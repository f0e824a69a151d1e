/*
 * Holds int constants named with widget_ and settings_ prefixes; each is a compile-time constant
 * inlined into callers, with no behavior in the class itself.
 */
package app.res;

public final class ResLayout {
	/**
	 * The widget_ values are ordered by name but with gaps: no field in this class uses 2131493012
	 * through 2131493014 or 2131493020.
	 */
	public static final int widget_rename_config = 2131493021;
	public static final int widget_toast_tips = 2131493022;
	public static final int widget_editor_toolbar = 2131493016;
	public static final int widget_editor_settings = 2131493015;
	public static final int widget_horizontal_divider = 2131493018;
	public static final int widget_vertical_divider = 2131493024;
	public static final int widget_input_config_settings = 2131493019;
	public static final int widget_advanced_seek_bar = 2131493011;
	public static final int widget_un_setup_key_tip = 2131493023;
	/**
	 * The ten settings_ values are consecutive from 2131492985 to 2131492994 in alphabetical name
	 * order, so settings_original_mode 2131492990 and settings_view_map_mode 2131492993 sit inside
	 * that run even though they are declared after higher values.
	 */
	public static final int settings_adjust_view_mode = 2131492985;
	public static final int settings_arrow_keys_mode = 2131492986;
	public static final int settings_cancel_skill_mode = 2131492987;
	public static final int settings_directional_skill_mode = 2131492988;
	public static final int settings_key_mode = 2131492989;
	public static final int settings_touch_mode = 2131492991;
	public static final int settings_touch_move_mode = 2131492992;
	public static final int settings_original_mode = 2131492990;
	public static final int widget_gamepad_config_editor = 2131493017;
	public static final int settings_virtual_joystick_mode = 2131492994;
	public static final int settings_view_map_mode = 2131492993;
}
