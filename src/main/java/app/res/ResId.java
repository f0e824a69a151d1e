/*
 * Maps names to int identifiers as compile-time constants, with no methods or state. Because each
 * value is a constant expression it can serve as a switch case label, and javac copies the number
 * into each class that uses it, so edits here reach callers only when they are recompiled. Two
 * fields with the same value would make a switch that uses both fail with a duplicate-label error.
 */
package app.res;

public final class ResId {
    /**
     * The sw constants form a run from swEnable 2131296681 to swStaticBackground 2131296688 in
     * name order, so swEnableSwipeUpOut, though declared first, holds 2131296685, the fifth value
     * of that run.
     */
    public static final int swEnableSwipeUpOut = 2131296685;
    public static final int llAssociationAndRadius = 2131296515;
    public static final int rgClickMethod = 2131296605;
    /**
     * The sb constants run 2131296619 to 2131296630 sorted by character code, which puts uppercase
     * before lowercase: sbSUPercentage 2131296624 and sbSUScale 2131296625 come before
     * sbSensitivityX 2131296626 because 'U' precedes 'e'.
     */
    public static final int sbPercentage = 2131296621;
    public static final int tvTitle = 2131296761;
    public static final int toolbar_left_joystick = 2131296735;
    public static final int sbWidth = 2131296630;
    /**
     * The rb values run from rbAutofire 2131296594 to rbUp 2131296602 without gaps, and the rg
     * pair follows at 2131296605 and 2131296606; the declaration order here is unrelated to those
     * values.
     */
    public static final int rbSmart = 2131296600;
    public static final int ivEdit = 2131296489;
    public static final int sbSensitivityX = 2131296626;
    public static final int rbLeft = 2131296598;
    public static final int btnCancel = 2131296372;
    public static final int flEditorSettings = 2131296447;
    public static final int swKeyboardEnable = 2131296686;
    public static final int swEnable = 2131296681;
    public static final int flConfigLayout = 2131296445;
    public static final int tips_tv = 2131296727;
    public static final int sbSUPercentage = 2131296624;
    public static final int rgJoystickAssociation = 2131296606;
    public static final int tvInputId = 2131296755;
    public static final int swStaticBackground = 2131296688;
    public static final int llKeyboardSelectKeyValue = 2131296524;
    public static final int sbDuration = 2131296619;
    public static final int rbUp = 2131296602;
    public static final int toolbar_clean = 2131296733;
    public static final int tlTabs = 2131296732;
    public static final int vpSettings = 2131296777;
    public static final int rbStandard = 2131296601;
    public static final int rbAutofire = 2131296594;
    public static final int rbClickWhenPress = 2131296595;
    public static final int sbTransparency = 2131296629;
    public static final int etKeyCode = 2131296433;
    public static final int ivCloud = 2131296487;
    public static final int swShowView = 2131296687;
    public static final int tvKeyDesc = 2131296757;
    public static final int llTools = 2131296526;
    public static final int rbClickWhenRelease = 2131296596;
    public static final int ivSettings = 2131296497;
    public static final int rbDown = 2131296597;
    public static final int etName = 2131296434;
    public static final int sbSensitivityY = 2131296627;
    public static final int hpKeyValue = 2131296470;
    public static final int sbProgress = 2131296622;
    public static final int llSelectKeyValue = 2131296525;
    public static final int sbSpeed = 2131296628;
    public static final int tvValue = 2131296762;
    public static final int ivSave = 2131296495;
    public static final int llDuration = 2131296518;
    public static final int btnDismiss = 2131296374;
    public static final int toolbar_right_joystick = 2131296736;
    public static final int toolbar_key = 2131296734;
    public static final int llFps = 2131296519;
    public static final int swEnableComb = 2131296682;
    public static final int ket_set_tips_tv = 2131296504;
    public static final int tvDecrease = 2131296750;
    public static final int llDelete = 2131296517;
    public static final int tvKey = 2131296756;
    public static final int sbSUScale = 2131296625;
    public static final int tvIncrease = 2131296753;
    public static final int bubbleLayout = 2131296380;
    public static final int btnSave = 2131296377;
    public static final int sbRadius = 2131296623;
    public static final int swEnableReverseJoystick = 2131296683;
    public static final int tvMethodDetail = 2131296758;
    public static final int ivDrag = 2131296488;
    /**
     * swEnableReverseJoystick1 is a separate field from swEnableReverseJoystick, one value higher
     * at 2131296684, so the two names are not interchangeable.
     */
    public static final int swEnableReverseJoystick1 = 2131296684;
    public static final int sbFps = 2131296620;
    public static final int rbRight = 2131296599;
    public static final int flToolbar = 2131296450;
    public static final int flSettings = 2131296449;
}
