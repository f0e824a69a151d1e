/*
 * Holds named int constants, each a public static final field set from a literal, so the class
 * carries no state and no logic. Being compile-time constants, the values are copied into every
 * class that reads them when that class is compiled, so changing a number here takes effect
 * elsewhere only after those classes are recompiled. Declaration order has no effect on any value.
 */
package app.res;

public final class ResDrawable {
	/**
	 * The four location constants are declared up, left, down, right, but their values follow name
	 * order instead: down 2131230887, left 2131230888, right 2131230889, up 2131230890.
	 * Declaration order therefore says nothing about which value is larger.
	 */
	public static final int ic_location_up = 2131230890;
	public static final int ic_location_left = 2131230888;
	public static final int ic_location_down = 2131230887;
	public static final int ic_location_right = 2131230889;
	public static final int bg_config_button_focused = 2131230813;
	public static final int bg_config_button = 2131230812;
	public static final int ic_left_joystick_selected = 2131230884;
	public static final int js_left_press = 2131230919;
	public static final int js_left_normal = 2131230918;
	public static final int ic_left_joystick = 2131230883;
	public static final int ic_right_joystick = 2131230900;
	public static final int ic_right_joystick_selected = 2131230901;
	public static final int ic_drag = 2131230861;
	public static final int edit_background = 2131230844;
	public static final int bg_selector_left_joystick = 2131230822;
	public static final int bg_selector_right_joystick = 2131230823;
	public static final int ic_remove_circle_outline_white_18dp = 2131230899;
	public static final int ic_add_circle_outline_white_18dp = 2131230846;
	public static final int bg_selector_config_button = 2131230821;
	public static final int ic_home_white_18dp = 2131230870;
	public static final int ic_keyboard_return_white_18dp = 2131230880;
	/**
	 * The ic_toolbar_ values form an unbroken run from clean 2131230907 to settings 2131230914 in
	 * alphabetical name order, while the fields are declared out of that order; nothing here keeps
	 * the run intact if a value is edited.
	 */
	public static final int ic_toolbar_clean = 2131230907;
	public static final int ic_toolbar_left_joystick = 2131230912;
	public static final int ic_toolbar_right_joystick = 2131230913;
	public static final int ic_toolbar_key = 2131230911;
	public static final int ic_empty_key_24dp = 2131230862;
	public static final int ic_toolbar_edit = 2131230910;
	public static final int ic_toolbar_settings = 2131230914;
	public static final int ic_toolbar_cloud = 2131230908;
	public static final int ic_toolbar_complete = 2131230909;
	public static final int shape_bg_tips_toast = 2131230985;
	public static final int shape_bg_drag = 2131230982;

	/**
	 * The shape_bg_ values run 2131230980 to 2131230985 and the shape_settings_ values 2131230987
	 * to 2131230989, leaving 2131230986 unused by any field in this class; a switch over these
	 * constants would fail to compile if an edit gave two of them the same value.
	 */
	public static final int shape_bg_button = 2131230980;
	public static final int shape_bg_button_blue = 2131230981;
	public static final int shape_settings_track_checked = 2131230988;
	public static final int shape_settings_thumb = 2131230987;
	public static final int shape_settings_track_no_checked = 2131230989;
	public static final int selector_settings_track = 2131230977;
	public static final int shape_bg_editor_toobar_delete = 2131230983;
	public static final int selector_bg_editor_toolbar_delete = 2131230965;
	public static final int shape_bg_editor_toolbar = 2131230984;

}
