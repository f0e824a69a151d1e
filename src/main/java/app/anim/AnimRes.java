package app.anim;

/**
 * Generated resource ids: each decimal value equals the hex value noted above it, 0x7f020003 being
 * 2130837507, and the six values run consecutively. Edit the resources, not these numbers.
 */
public final class AnimRes {
    // aapt resource value: 0x7f020003
    public static final int fragment_close_enter = 2130837507;

    // aapt resource value: 0x7f020004
    public static final int fragment_close_exit = 2130837508;

    // aapt resource value: 0x7f020005
    public static final int fragment_fade_enter = 2130837509;

    // aapt resource value: 0x7f020006
    public static final int fragment_fade_exit = 2130837510;

    // aapt resource value: 0x7f020007
    public static final int fragment_open_enter = 2130837511;

    // aapt resource value: 0x7f020008
    public static final int fragment_open_exit = 2130837512;
}
