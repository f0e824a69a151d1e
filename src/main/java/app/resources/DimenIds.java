/*
 * Integer identifiers for dimension resources, grouped by name prefix: compat button and
 * notification icon sizes, fast-scroll sizes, item touch helper drag and swipe limits, and
 * notification layout sizes. The fields are static final int compile-time constants, so Java
 * inlines their values into every class that reads them, and changing a value here means
 * recompiling those readers. Within each group the ids run consecutively, in the same order as the
 * names.
 */
package app.resources;

public final class DimenIds {
	/**
	 * Compat group, seven consecutive ids, covering button insets and padding, corner size and the
	 * notification large-icon limits.
	 */
	public static final int compat_button_inset_horizontal_material = 2131165276;
	public static final int compat_button_inset_vertical_material = 2131165277;
	public static final int compat_button_padding_horizontal_material = 2131165278;
	public static final int compat_button_padding_vertical_material = 2131165279;
	public static final int compat_control_corner_material = 2131165280;
	public static final int compat_notification_large_icon_max_height = 2131165281;
	public static final int compat_notification_large_icon_max_width = 2131165282;
	/**
	 * Fast-scroll group of three consecutive ids.
	 */
	public static final int fastscroll_default_thickness = 2131165336;
	public static final int fastscroll_margin = 2131165337;
	public static final int fastscroll_minimum_range = 2131165338;
	/**
	 * Item touch helper group of three consecutive ids, covering the drag-scroll limit per frame
	 * and the swipe-escape velocities.
	 */
	public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165354;
	public static final int item_touch_helper_swipe_escape_max_velocity = 2131165355;
	public static final int item_touch_helper_swipe_escape_velocity = 2131165356;
	/**
	 * Notification layout group of fifteen consecutive ids, covering icon sizes, margins, paddings
	 * and text size.
	 */
	public static final int notification_action_icon_size = 2131165525;
	public static final int notification_action_text_size = 2131165526;
	public static final int notification_big_circle_margin = 2131165527;
	public static final int notification_content_margin_start = 2131165528;
	public static final int notification_large_icon_height = 2131165529;
	public static final int notification_large_icon_width = 2131165530;
	public static final int notification_main_column_padding_top = 2131165531;
	public static final int notification_media_narrow_margin = 2131165532;
	public static final int notification_right_icon_size = 2131165533;
	public static final int notification_right_side_padding_top = 2131165534;
	public static final int notification_small_icon_background_padding = 2131165535;
	public static final int notification_small_icon_size_as_large = 2131165536;
	public static final int notification_subtext_size = 2131165537;
	public static final int notification_top_pad = 2131165538;
	public static final int notification_top_pad_large_text = 2131165539;
}
