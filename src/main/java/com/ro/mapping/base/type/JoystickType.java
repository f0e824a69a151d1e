/*
 * Integer codes for joystick-style mappings: MT_ constants name the input source, and each ST_
 * constant is assigned from ST called with a source constant and an index unique within that
 * source.
 */
package com.ro.mapping.base.type;

public class JoystickType extends TypeSupport {

    /**
     * These values overlap KeyType's main types with different meanings; for example 0x05 is
     * touchscreen here but MOBA there, so codes from the two classes must not be mixed.
     */
    public static final int MT_KEYBOARD = 0x01;
    public static final int MT_GAMEPAD = 0x02;
    public static final int MT_MOUSE = 0x03;
    public static final int MT_TOUCHSCREEN = 0x05;

    /**
     * Built by a method call, so these fields are not compile-time constants and cannot be switch
     * case labels.
     */
    public static final int ST_KEYBOARD_ARROW_KEYS = ST(MT_KEYBOARD, 0x01);
    public static final int ST_GAMEPAD_LEFT_JOYSTICK = ST(MT_GAMEPAD, 0x01);
    public static final int ST_GAMEPAD_RIGHT_JOYSTICK = ST(MT_GAMEPAD, 0x02);
    public static final int ST_GAMEPAD_ARROW_KEYS = ST(MT_GAMEPAD, 0x03);
    public static final int ST_MOUSE_POINTER = ST(MT_MOUSE, 0x01);
    public static final int ST_MOUSE_WHEEL = ST(MT_MOUSE, 0x02);
    public static final int ST_MOUSE_MOVE_TOUCHSCREEN = ST(MT_MOUSE, 0x03);
    public static final int ST_TOUCHSCREEN_JOYSTICK = ST(MT_TOUCHSCREEN, 0x01);
    public static final int ST_TOUCHSCREEN_SWIPE = ST(MT_TOUCHSCREEN, 0x02);
    public static final int ST_TOUCHSCREEN_ARROW_KEYS = ST(MT_TOUCHSCREEN, 0x03);
    public static final int ST_TOUCHSCREEN_DIRECTIONAL_SKILL = ST(MT_TOUCHSCREEN, 0x04);
    /**
     * 固定摇杆位置
     */
    public static final int ST_TOUCHSCREEN_FIXED_JOYSTICK = ST(MT_TOUCHSCREEN, 0x05);
    /**
     * 自动调整视角
     */
    public static final int ST_TOUCHSCREEN_ADJUST_VIEW = ST(MT_TOUCHSCREEN, 0x06);
    /**
     * 控制手指触点指示器
     */
    public static final int ST_TOUCHSCREEN_CONTROL_TOUCH_INDICATOR = ST(MT_TOUCHSCREEN, 0x07);
    /**
     * 手机陀螺仪
     */
    public static final int ST_TOUCHSCREEN_SENSOR = ST(MT_TOUCHSCREEN, 0x08);
}
