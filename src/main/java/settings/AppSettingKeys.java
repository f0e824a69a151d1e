/*
 * Declares the app's persisted settings as static handles from SettingsStore, each pairing a
 * Settings.System key with the default that getValue returns when nothing is stored. Several
 * defaults are computed once, at class initialization, from RomChecker and ScreenUtils checks, so
 * they depend on the device rather than being fixed constants. Loading this class first
 * initializes SettingsStore, which fetches the shared ContentResolver from the initial
 * application, so these fields must not be touched before the application exists. Reads and writes
 * all go to the current user's system settings.
 */
package settings;

import android.view.KeyEvent;

import java.util.Collections;

import util.RomChecker;
import util.ScreenUtils;

/**
 * Extending SettingsStore lets the nested setting types be named without qualification; the class
 * only holds static constants.
 */
public final class AppSettingKeys extends SettingsStore {

    public static final SettingsStore.BooleanSetting
            noticeWhenUsbConnected = new BooleanSetting("notice_me_when_usb_connected", true);
    public static final SettingsStore.BooleanSetting
            closeScreenWhenOutputVideo = new BooleanSetting("close_screen_when_output_video", true);
    public static final SettingsStore.BooleanSetting
            autoCleanProcesses = new BooleanSetting("auto_clean_processes", false);
    /**
     * Collections.emptySet gives an immutable empty default, and the separator passed in is a
     * comma.
     */
    public static final SettingsStore.StringSetSetting
            autoCleanIgnoredPackages = new StringSetSetting("auto_clean_ignored_packages", Collections.emptySet(), ",");
    /**
     * Same shape as autoCleanIgnoredPackages: comma separator and an immutable empty default set.
     */
    public static final SettingsStore.StringSetSetting
            autoRunDisabledPackages = new StringSetSetting("auto_run_disabled_packages", Collections.emptySet(), ",");
    public static final SettingsStore.BooleanSetting
            allowCleanForegroundProcess = new BooleanSetting("allow_clean_foreground_process", false);
    public static final SettingsStore.BooleanSetting
            keepScreenOn = new BooleanSetting("keep_screen_on", false);
    public static final SettingsStore.BooleanSetting
            turnOffBuiltInScreenWhenOutputVideo = new BooleanSetting("turn_off_built_in_screen_when_output_video", true);
    public static final SettingsStore.BooleanSetting
            noAutoSleepWhenOutputVideo = new BooleanSetting("no_auto_sleep_when_output_video", true);
    public static final SettingsStore.BooleanSetting
            forceLandscape = new BooleanSetting("force_landscape", false);
    public static final SettingsStore.BooleanSetting
            forceLandscapeWhenOutputVideo = new BooleanSetting("force_landscape_when_output_video", true);
    public static final SettingsStore.BooleanSetting
            preventPressHomeAccidentally = new BooleanSetting("prevent_press_home_accidentally", true);
    public static final BooleanSetting
            statusBarNetworkSpeed = new BooleanSetting("status_bar_network_speed", false);
    public static final BooleanSetting
            flipButtonLayout = new BooleanSetting("flip_button_layout", false);
    public static final BooleanSetting
            noCreateGamepadButtonLayout = new BooleanSetting("no_create_gamepad_button_layout", false);
    public static final BooleanSetting
            remapGuideToM1 = new BooleanSetting("remap_guide_to_m1", false);
    public static final IntSetting
            remapCustomToM1Value = new IntSetting("remap_custom_to_m1_value", 98);
    public static final IntSetting
            remapCustomToM2Value = new IntSetting("remap_custom_to_m2_value", 101);
    public static final IntSetting
            remapCustomToBackValue = new IntSetting("remap_custom_to_back_value", KeyEvent.KEYCODE_BACK);
    public static final BooleanSetting
            isAutoDisconnect = new BooleanSetting("is_auto_disconnect", false);
    /**
     * The default is evaluated once at class load. If any of the three standard-layout checks
     * holds, the default is 1 when prefersAltLayoutAndFan is true and 0 otherwise; if none holds,
     * it is 1. So 0 is the default only on a standard-layout device that does not prefer the
     * alternate layout.
     */
    public static final IntSetting
            tempAbxyLayoutMode = new IntSetting(
                    "temp_abxy_layout_mode",
                    ScreenUtils.keepsStandardAbxyLayout() || RomChecker.isStandardAbxyDevice() || RomChecker.isStandardAbxyVariant()
                            ? RomChecker.prefersAltLayoutAndFan() ? 1 : 0
                            : 1
            );
    public static final IntSetting
            virtualMemoryMode = new IntSetting("virtual_memory_mode", 0);
    public static final FloatSetting
            vibrateStrengthValue = new FloatSetting("vibrate_strength_value", 0.6F);
    public static final FloatSetting
            chargingLedBrightness = new FloatSetting("charging_led_brightness", 1.0F);
    public static final IntSetting
            remapCustomToSelectValue = new IntSetting("remap_custom_to_select_value", 314);
    public static final IntSetting
            remapCustomToStartValue = new IntSetting("remap_custom_to_start_value", 315);
    public static final IntSetting
            remapCustomToBackAltValue = new IntSetting("remap_custom_to_back_value", KeyEvent.KEYCODE_BACK);
    public static final IntSetting
            remapCustomToHomeValue = new IntSetting("remap_custom_to_home_value", 102);
    public static final StringSetting
            remapStartAppToM1Value = new StringSetting("remap_start_app_to_m1_value", "None");


    public static final IntSetting
            processLimit = new IntSetting("process_limit", -1);
    public static final IntSetting
            autoCleanProcessesDelay = new IntSetting("auto_clean_processes_delay", 0);
    // Gamepad to mouse
    public static final StringSetting
            firstGamepadToMouseKey = new StringSetting(
            "first_gamepad_to_mouse_key", RomChecker.usesHomeForGamepadMouse() ? "HOME" : ""
    );
    /**
     * Defaults to an empty string on every device, unlike the first mouse key, whose default
     * becomes "HOME" when RomChecker.usesHomeForGamepadMouse holds.
     */
    public static final StringSetting
            secondGamepadToMouseKey = new StringSetting("second_gamepad_to_mouse_key", "");
    public static final BooleanSetting
            globalGamepadToMouseMode = new BooleanSetting("global_gamepad_to_mouse_mode", false);
    public static final BooleanSetting
            keyAdapterEnable = new BooleanSetting("key_adapter_enable", true);
    /**
     * This and the following list settings are each stored as one plain string with an empty
     * default; the format inside the string is left to the code that reads them.
     */
    public static final StringSetting
            appWhiteList = new StringSetting("app_whiteList", "");
    public static final StringSetting
            excludeKeyFocusList = new StringSetting("EXCLUDE_KEY_FOCUS_LIST", "");
    public static final StringSetting
            lockAppList = new StringSetting("LOCK_APP_LIST", "");
    public static final StringSetting
            bootAutoLaunchList = new StringSetting("boot_auto_launch_list", "");
    public static final StringSetting
            displayAppWhiteList = new StringSetting("display_app_whiteList", "");

    /**
     * Device-dependent default: 0.05 when RomChecker.usesSmallStickDeadZone holds and 0.15
     * otherwise. The right stick repeats the same check on its own, so both sticks always start
     * with equal defaults.
     */
    public static final FloatSetting
            leftJoystickDeadZoneRadius = new FloatSetting("left_joystick_dead_zone_radius", RomChecker.usesSmallStickDeadZone() ? 0.05f : 0.15f);
    public static final FloatSetting
            rightJoystickDeadZoneRadius = new FloatSetting("right_joystick_dead_zone_radius", RomChecker.usesSmallStickDeadZone() ? 0.05f : 0.15f);

    public static final StringSetting
            displayPwmValue = new StringSetting("display_pwm_value", "1");
    public static final BooleanSetting
            isShowFloatingIcon = new BooleanSetting("is_show_floatingIcon", false);
    /**
     * Defaults to 0 only when neither prefersAltLayoutAndFan nor usesFanModeOne holds; either
     * check alone gives 1. This shares prefersAltLayoutAndFan with the tempAbxyLayoutMode default
     * above.
     */
    public static final IntSetting
            fanMode = new IntSetting("fan_mode", !RomChecker.prefersAltLayoutAndFan() && !RomChecker.usesFanModeOne() ? 0 : 1);
    public static final IntSetting
            fanSpeed = new IntSetting("fan_speed", 25000);
    /**
     * Set by ScreenStateReceiver when the foreground app has no fan or performance mode of its
     * own; while set, screen on and off leave the fan alone.
     */
    public static final BooleanSetting autoFanFlag = new BooleanSetting("auto_fan_flag", false);
    /**
     * Stored through IntSetting, so getValue also falls back to 2 when the stored text cannot be
     * parsed as an int.
     */
    public static final IntSetting triggerInputMode = new IntSetting("trigger_input_mode", 2);

    public static final BooleanSetting isDisplayNaviSecondaryHome = new BooleanSetting("is_display_navi_secondary_home", true);

    /**
     * Comma-joined string with two entries, giving "0,0". The handle-light variant below joins
     * four entries ("0,0,0,0"), and the picker colours match those counts with two and four copies
     * of one hex colour.
     */
    public static final StringSetting
            joystickLightEnabled = new StringSetting("joystick_light_enabled", String.join(",", String.valueOf(0), String.valueOf(0)));
    public static final StringSetting
            joystickHandleLightEnabled = new StringSetting("joystick_handle_light_enabled", String.join(",", String.valueOf(0), String.valueOf(0), String.valueOf(0), String.valueOf(0)));
    public static final StringSetting
            joystickLedLightPickerColor = new StringSetting("joystick_led_light_picker_color", String.join(",", "#2BE0D8", "#2BE0D8"));
    public static final StringSetting
            joystickHandleLightPickerColor = new StringSetting("joystick_handle_light_picker_color", String.join(",", "#2BE0D8", "#2BE0D8", "#2BE0D8", "#2BE0D8"));
    public static final FloatSetting
            ledLightBrightnessPercent = new FloatSetting("led_light_brightness_percent", 0.5f);

    /**
     * The trigger dead zones use a fixed default of 0.15, unlike the joystick dead zones above,
     * which depend on the device.
     */
    public static final FloatSetting
            l2DeadZoneRadius = new FloatSetting("l2_dead_zone_radius", 0.15f);
    public static final FloatSetting
            r2DeadZoneRadius = new FloatSetting("r2_dead_zone_radius", 0.15f);
    public static final BooleanSetting isChargingSeparation = new BooleanSetting("is_charging_separation", false);
    public static final IntSetting setHdmiIndex = new IntSetting("set_hdmi_index", 0);

    public static final BooleanSetting isUserDisabledTencentStartTv = new BooleanSetting("is_user_disabled_tencent_start_tv", false);
    public static final IntSetting performanceMode = new IntSetting("performance_mode", 0);
    public static final BooleanSetting isQuickSetPerformanceAndFanEnable = new BooleanSetting("is_quick_set_performance_and_fan_enable", true);
    /**
     * The default is null, so getValue returns null until something is stored, and callers must
     * handle that.
     */
    public static final StringSetting calibrationFpsValue = new StringSetting("calibration_fps_value", null);
    public static final BooleanSetting enforceSwitchSelinux = new BooleanSetting("enforce_switch_selinux", false);
    public static final IntSetting setValueToAutoChargingSeparate = new IntSetting("set_value_to_auto_charging_separate", 80);
    public static final IntSetting launcherThumbnailDownloadTimes = new IntSetting("launcher_thumbnail_download_times", 0);
    public static final BooleanSetting virtualJoystickSwitch = new BooleanSetting("virtual_joystick_switch", false);
    /**
     * Speaker and headphone levels are kept under separate keys, and both start at 7.
     */
    public static final IntSetting secondaryScreenVolumeLevel = new IntSetting("secondary_screen_volume_level", 7);
    public static final IntSetting secondaryScreenVolumeLevelForHeadphones = new IntSetting("secondary_screen_volume_level_for_headphones", 7);
    public static final IntSetting dualScreenBrightnessLevel = new IntSetting("dual_screen_brightness_level", 0);
    public static final StringSetting tccDisplayCommand = new StringSetting("tcc_display_command", "close-");
    public static final IntSetting screenFocusLock = new IntSetting("screen_focus_lock", 0);
    public static final BooleanSetting enableSystemKeyFocusLock = new BooleanSetting("enable_system_key_focus_lock", false);
    public static final IntSetting dualScreenDisplayMode = new IntSetting("dual_screen_display_mode", 0);
    public static final BooleanSetting percent80ChargeLimit = new BooleanSetting("percent_80_charge_limit", false);
    public static final IntSetting chargingLimitPowerLimit = new IntSetting("charging_limit_power_limit", 0);
    public static final StringSetting fanThermalManagementArea = new StringSetting("fan_thermal_management_area", "CPU");
    public static final IntSetting myEqualizerPresets = new IntSetting("my_equalizer_presets", 1);
    public static final BooleanSetting myEqualizerEnable = new BooleanSetting("my_equalizer_enable", false);
    public static final IntSetting tccThemeMode = new IntSetting("tcc_theme_mode", 4);
    /**
     * Base address of the web client's server (netclient, api.GamepadApi): this machine unless set.
     */
    public static final StringSetting serverBaseUrl = new StringSetting("server_base_url", "http://127.0.0.1:8080/");


}
