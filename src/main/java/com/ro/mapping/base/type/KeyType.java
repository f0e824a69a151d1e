/*
 * Integer codes for button and key mappings, grouped by main type: keyboard, gamepad, mouse,
 * touchscreen, MOBA, FPS, macro and operation. Each ST_ constant comes from ST called with one MT_
 * constant and an index that is unique within that main type, so a new code needs an unused index
 * under its main type. The keyboard, gamepad, mouse and touchscreen groups share the pattern
 * standard, turbo, when press and when release at indices 0x01 to 0x04.
 */
package com.ro.mapping.base.type;

public final class KeyType extends TypeSupport {

    /**
     * Main types jump from 0x06 to 0x09 and 0x0C, so 0x07, 0x08, 0x0A and 0x0B are not defined
     * here.
     */
    public static final int MT_KEYBOARD_BUTTON = 0x01;
    public static final int MT_GAMEPAD_BUTTON = 0x02;
    public static final int MT_MOUSE = 0x03;
    /**
     * 0x04 is touchscreen here but 0x05 in JoystickType, so the two classes' codes are not
     * interchangeable.
     */
    public static final int MT_TOUCHSCREEN = 0x04;
    public static final int MT_MOBA = 0x05;
    public static final int MT_FPS = 0x06;
    public static final int MT_MACRO = 0x09;
    public static final int MT_OPERATION = 0x0C;
    /**
     * Built by a method call, so none of these fields are compile-time constants and switch
     * statements cannot use them as case labels.
     */
    public static final int ST_KEYBOARD_BUTTON_STANDARD = ST(MT_KEYBOARD_BUTTON, 0x01);
    public static final int ST_KEYBOARD_BUTTON_TURBO = ST(MT_KEYBOARD_BUTTON, 0x02);
    public static final int ST_KEYBOARD_BUTTON_WHEN_PRESS = ST(MT_KEYBOARD_BUTTON, 0x03);
    public static final int ST_KEYBOARD_BUTTON_WHEN_RELEASE = ST(MT_KEYBOARD_BUTTON, 0x04);
    public static final int ST_GAMEPAD_BUTTON_STANDARD = ST(MT_GAMEPAD_BUTTON, 0x01);
    public static final int ST_GAMEPAD_BUTTON_TURBO = ST(MT_GAMEPAD_BUTTON, 0x02);
    public static final int ST_GAMEPAD_BUTTON_WHEN_PRESS = ST(MT_GAMEPAD_BUTTON, 0x03);
    public static final int ST_GAMEPAD_BUTTON_WHEN_RELEASE = ST(MT_GAMEPAD_BUTTON, 0x04);
    public static final int ST_MOUSE_BUTTON_STANDARD = ST(MT_MOUSE, 0x01);
    public static final int ST_MOUSE_BUTTON_TURBO = ST(MT_MOUSE, 0x02);
    public static final int ST_MOUSE_BUTTON_WHEN_PRESS = ST(MT_MOUSE, 0x03);
    public static final int ST_MOUSE_BUTTON_WHEN_RELEASE = ST(MT_MOUSE, 0x04);
    /**
     * Mouse indices run without gaps from 0x01 to 0x0f, ending with the key-to-touchscreen code.
     */
    public static final int ST_MOUSE_MOVE_UP = ST(MT_MOUSE, 0x05);
    public static final int ST_MOUSE_MOVE_DOWN = ST(MT_MOUSE, 0x06);
    public static final int ST_MOUSE_MOVE_LEFT = ST(MT_MOUSE, 0x07);
    public static final int ST_MOUSE_MOVE_RIGHT = ST(MT_MOUSE, 0x08);
    public static final int ST_MOUSE_MOVE_UPPER_LEFT = ST(MT_MOUSE, 0x09);
    public static final int ST_MOUSE_MOVE_UPPER_RIGHT = ST(MT_MOUSE, 0x0A);
    public static final int ST_MOUSE_MOVE_LOWER_LEFT = ST(MT_MOUSE, 0x0b);
    public static final int ST_MOUSE_MOVE_LOWER_RIGHT = ST(MT_MOUSE, 0x0c);
    public static final int ST_MOUSE_WHEEL_UP = ST(MT_MOUSE, 0x0d);
    public static final int ST_MOUSE_WHEEL_DOWN = ST(MT_MOUSE, 0x0e);
    public static final int ST_MOUSE_KEY_TO_TOUCHSCREEN = ST(MT_MOUSE, 0x0f);
    public static final int ST_TOUCHSCREEN_CLICK_STANDARD = ST(MT_TOUCHSCREEN, 0x01);
    public static final int ST_TOUCHSCREEN_CLICK_TURBO = ST(MT_TOUCHSCREEN, 0x02);
    public static final int ST_TOUCHSCREEN_CLICK_WHEN_PRESS = ST(MT_TOUCHSCREEN, 0x03);
    public static final int ST_TOUCHSCREEN_CLICK_WHEN_RELEASE = ST(MT_TOUCHSCREEN, 0x04);
    /**
     * Touchscreen swipes start at 0x0b, leaving 0x05 to 0x0a unassigned under this main type.
     */
    public static final int ST_TOUCHSCREEN_SWIPE_UP = ST(MT_TOUCHSCREEN, 0x0b);
    public static final int ST_TOUCHSCREEN_SWIPE_DOWN = ST(MT_TOUCHSCREEN, 0x0c);
    public static final int ST_TOUCHSCREEN_SWIPE_LEFT = ST(MT_TOUCHSCREEN, 0x0d);
    public static final int ST_TOUCHSCREEN_SWIPE_RIGHT = ST(MT_TOUCHSCREEN, 0x0e);
    public static final int ST_TOUCHSCREEN_SWIPE_UPPER_LEFT = ST(MT_TOUCHSCREEN, 0x0f);
    public static final int ST_TOUCHSCREEN_SWIPE_UPPER_RIGHT = ST(MT_TOUCHSCREEN, 0x10);
    public static final int ST_TOUCHSCREEN_SWIPE_LOWER_LEFT = ST(MT_TOUCHSCREEN, 0x11);
    public static final int ST_TOUCHSCREEN_SWIPE_LOWER_RIGHT = ST(MT_TOUCHSCREEN, 0x12);
    public static final int ST_TOUCHSCREEN_ZOOM_IN = ST(MT_TOUCHSCREEN, 0x13);
    public static final int ST_TOUCHSCREEN_ZOOM_OUT = ST(MT_TOUCHSCREEN, 0x14);
    /**
     * MOBA indices 0x04 to 0x06 are declared further down, so the full MOBA range is 0x01 to 0x09.
     */
    public static final int ST_MOBA_LEFT_JOYSTICK_ASSOCIATION = ST(MT_MOBA, 0x01);
    public static final int ST_MOBA_RIGHT_JOYSTICK_ASSOCIATION = ST(MT_MOBA, 0x02);
    public static final int ST_MOBA_SMART_JOYSTICK_ASSOCIATION = ST(MT_MOBA, 0x03);
    /**
     * Despite the TOUCHSCREEN prefix, these three are built with MT_MOBA, so a check on the main
     * type groups them with the MOBA codes.
     */
    public static final int ST_TOUCHSCREEN_KEY_ADJUST_VIEW_LEFT_JOYSTICK = ST(MT_MOBA, 0x07);
    public static final int ST_TOUCHSCREEN_KEY_ADJUST_VIEW_RIGHT_JOYSTICK = ST(MT_MOBA, 0x08);
    public static final int ST_TOUCHSCREEN_KEY_ADJUST_VIEW_SMART_JOYSTICK = ST(MT_MOBA, 0x09);

    /**
     * 取消技能施放瞄准
     */
    public static final int ST_MOBA_CANCEL_SKILL = ST(MT_MOBA, 0x04);
    /**
     * 查看地图
     */
    public static final int ST_MOBA_VIEW_MAP = ST(MT_MOBA, 0x05);
    /**
     * 一键选中电脑攻击
     */
    public static final int ST_MOBA_ATTACK = ST(MT_MOBA, 0x06);
    /**
     * 体感-视角
     */
    public static final int ST_FPS_SOMATOSENSORY_SIGHT = ST(MT_FPS, 0x01);
    /**
     * 体感-射击
     */
    public static final int ST_FPS_SOMATOSENSORY_SHOOTING = ST(MT_FPS, 0x02);
    /**
     * 宏-按下时
     */
    public static final int ST_MACRO_WHEN_PRESS = ST(MT_MACRO, 0x01);
    /**
     * 宏-松开时
     */
    public static final int ST_MACRO_WHEN_RELEASE = ST(MT_MACRO, 0x02);
    /**
     * 宏-连点
     */
    public static final int ST_MACRO_TURBO = ST(MT_MACRO, 0x03);
    /**
     * 截屏
     */
    public static final int ST_OPERATION_SCREENSHOT = ST(MT_OPERATION, 0x01);
    /**
     * 录屏
     */
    public static final int ST_OPERATION_RECORD_SCREEN = ST(MT_OPERATION, 0x02);
}
