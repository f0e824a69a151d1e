/*
 * Gives names to int identifiers in groups marked by prefix: tips_, text_, title_, detail_,
 * key_set_ and input_. All are compile-time constants with no logic, so callers get the numbers
 * inlined and any change here needs those callers rebuilt. Across the groups the values follow the
 * alphabetical order of the full names rather than the order in which the fields are declared.
 */
package app.res;

public final class ResString {
	/**
	 * tips_unset_key_exist 2131689781 sits directly after text_y_axis 2131689780 and before the
	 * title_ values that start at 2131689783, because "tips" sorts after "text" and before
	 * "title".
	 */
	public static final int tips_unset_key_exist = 2131689781;
	public static final int text_distance = 2131689718;
	public static final int text_left = 2131689749;
	public static final int text_right = 2131689760;
	public static final int text_up = 2131689774;
	public static final int text_down = 2131689719;
	public static final int key_set_tip = 2131689613;
	public static final int text_enter_key_value = 2131689729;
	public static final int text_select_key_value = 2131689764;
	public static final int text_enable_convert_key_value = 2131689722;
	public static final int text_enable_convert_keyboard_value = 2131689723;
	public static final int text_move_here_to_delete_button = 2131689752;
	public static final int text_save = 2131689762;
	public static final int text_cancel = 2131689700;
	public static final int text_empty_name = 2131689720;
	public static final int text_rename = 2131689759;
	public static final int text_dismiss = 2131689717;
	public static final int text_default = 2131689711;
	/**
	 * text_x_axis 2131689779 and text_y_axis 2131689780 are adjacent at the top of the text_
	 * range, which starts at text_arrow_keys_mode 2131689694.
	 */
	public static final int text_x_axis = 2131689779;
	public static final int text_y_axis = 2131689780;
	public static final int text_scheme_transparency = 2131689763;
	public static final int text_auto_fire = 2131689696;
	public static final int text_enable_comb = 2131689721;
	public static final int text_speed = 2131689770;
	public static final int text_cancel_skill_mode = 2131689701;
	public static final int text_show_key_view = 2131689766;
	public static final int text_arrow_keys_mode = 2131689694;
	public static final int text_enable_swip_out = 2131689727;
	/**
	 * The three reverse-joystick texts are distinct: the plain one is 2131689724 and the _x and _y
	 * variants follow at 2131689725 and 2131689726, so each name refers to a different identifier.
	 */
	public static final int text_enable_reverse_joystick_x = 2131689725;
	public static final int text_enable_reverse_joystick_y = 2131689726;
	public static final int text_standard = 2131689771;
	public static final int text_smart = 2131689768;
	public static final int text_click_when_press = 2131689703;
	public static final int text_click_when_release = 2131689704;
	public static final int text_sensitivity = 2131689765;
	public static final int text_enable_reverse_joystick = 2131689724;
	public static final int title_scheme_settings = 2131689816;
	public static final int title_button_mode = 2131689786;
	public static final int title_cancel_skill_mode = 2131689787;
	public static final int title_skill_radius = 2131689823;
	public static final int title_click_method = 2131689788;
	public static final int title_sensitivity = 2131689820;
	public static final int title_move_method = 2131689810;
	public static final int title_touch_move_mode = 2131689826;
	public static final int title_convert_key_value = 2131689790;
	/**
	 * The detail_ values run from 2131689520 to 2131689537 by name, skipping 2131689526; for
	 * example detail_touch_click_mode 2131689532 falls between detail_touch_click_autofire
	 * 2131689531 and detail_touch_click_standard 2131689533 because "mode" sorts between
	 * "autofire" and "standard".
	 */
	public static final int detail_duration = 2131689527;
	public static final int detail_fps = 2131689528;
	public static final int title_duration = 2131689794;
	public static final int title_fps = 2131689797;
	public static final int title_reverse_joystick = 2131689815;
	public static final int detail_reverse_joystick = 2131689529;
	public static final int title_touch_click_mode = 2131689825;
	public static final int detail_adjust_view_mode = 2131689520;
	public static final int detail_touch_move_mode = 2131689536;
	public static final int detail_view_map_mode = 2131689537;
	public static final int title_adjust_view_mode = 2131689783;
	public static final int detail_skill_radius = 2131689530;
	public static final int text_virtual_joystick_mode = 2131689778;
	public static final int title_original_mode = 2131689813;
	public static final int detail_touch_click_mode = 2131689532;
	public static final int title_directional_skill_mode = 2131689792;
	public static final int title_arrow_keys_mode = 2131689784;
	public static final int text_touch_click_mode = 2131689772;
	public static final int title_virtual_joystick_mode = 2131689831;
	public static final int title_view_map_mode = 2131689830;
	public static final int text_original_mode = 2131689757;
	/**
	 * Both click detail groups are declared as when_release, when_press, standard, autofire, which
	 * is the reverse of their value order: for the button group 2131689524, 2131689523,
	 * 2131689522, 2131689521, counting down line by line.
	 */
	public static final int detail_button_click_when_release = 2131689524;
	public static final int detail_button_click_when_press = 2131689523;
	public static final int detail_button_click_standard = 2131689522;
	public static final int detail_button_click_autofire = 2131689521;
	public static final int detail_button_mode = 2131689525;
	public static final int detail_touch_click_when_release = 2131689535;
	public static final int detail_touch_click_when_press = 2131689534;
	public static final int detail_touch_click_standard = 2131689533;
	public static final int detail_touch_click_autofire = 2131689531;
	/**
	 * The joystick association texts follow name order, text_joystick_association 2131689748,
	 * text_left_ 2131689750, text_right_ 2131689761 and text_smart_ 2131689769, interleaved with
	 * other text_ values such as text_left 2131689749.
	 */
	public static final int text_joystick_association = 2131689748;
	public static final int text_smart_joystick_association = 2131689769;
	public static final int text_left_joystick_association = 2131689750;
	public static final int text_right_joystick_association = 2131689761;
	public static final int text_trigger_percentage = 2131689773;
	public static final int title_min_effective_radius_percentage = 2131689809;
	public static final int text_min_effective_radius_percentage = 2131689751;
	public static final int title_joystick_association = 2131689805;
	public static final int title_scheme_transparency = 2131689817;
	public static final int title_show_static_background = 2131689822;
	public static final int text_show_static_background = 2131689767;
	/**
	 * The 32 input_ constants occupy an unbroken run from input_ALT_LEFT 2131689580 to input_UP
	 * 2131689611 in alphabetical order, so each value equals 2131689580 plus the field's position
	 * in this list; input_TAB, the thirty-first entry, is 2131689580 + 30 = 2131689610. That
	 * relation is only a property of the current numbers, and nothing in the class enforces it.
	 */
	public static final int input_ALT_LEFT = 2131689580;
	public static final int input_ALT_RIGHT = 2131689581;
	public static final int input_BACK = 2131689582;
	public static final int input_BACKSLASH = 2131689583;
	public static final int input_COMMA = 2131689584;
	public static final int input_CTRL_LEFT = 2131689585;
	public static final int input_CTRL_RIGHT = 2131689586;
	public static final int input_DEL = 2131689587;
	public static final int input_DOWN = 2131689588;
	public static final int input_DPAD_DOWN = 2131689589;
	public static final int input_DPAD_LEFT = 2131689590;
	public static final int input_DPAD_RIGHT = 2131689591;
	public static final int input_DPAD_UP = 2131689592;
	public static final int input_ENTER = 2131689593;
	public static final int input_EQUALS = 2131689594;
	public static final int input_ESCAPE = 2131689595;
	public static final int input_GRAVE = 2131689596;
	public static final int input_LEFT = 2131689597;
	public static final int input_LEFT_BRACKET = 2131689598;
	/**
	 * input_LEFT_JOYSTICK 2131689599 and input_RIGHT_JOYSTICK 2131689604 are ordinary members of
	 * the same run, placed by name between input_LEFT_BRACKET and input_MINUS and between
	 * input_RIGHT_BRACKET and input_SEMICOLON.
	 */
	public static final int input_LEFT_JOYSTICK = 2131689599;
	public static final int input_MINUS = 2131689600;
	public static final int input_PERIOD = 2131689601;
	public static final int input_RIGHT = 2131689602;
	public static final int input_RIGHT_BRACKET = 2131689603;
	public static final int input_RIGHT_JOYSTICK = 2131689604;
	public static final int input_SEMICOLON = 2131689605;
	public static final int input_SHIFT_LEFT = 2131689606;
	public static final int input_SHIFT_RIGHT = 2131689607;
	public static final int input_SLASH = 2131689608;
	public static final int input_SPACE = 2131689609;
	public static final int input_TAB = 2131689610;
	/**
	 * input_UP 2131689611 ends the run; the next value in this class, key_set_tip 2131689613,
	 * leaves 2131689612 unused here.
	 */
	public static final int input_UP = 2131689611;

}
