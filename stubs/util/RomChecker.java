/*
 * Answers device queries with fixed values: isSupported always returns true, every other check
 * returns false, and only isDarkMode reads live state, from the night-mode bits of the system-wide
 * Resources configuration rather than from any app Context.
 */
package util;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * STAND-IN for the device's identity (README: "Stand-ins"). The code names no device model, so
 * this answers as one generic supported device that is none of the variants below.
 */
public final class RomChecker {

    public static boolean isSupported() {
        return true;
    }

    public static boolean isDarkMode() {
        return (Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isAlternateBuild() {
        return false;
    }

    public static boolean isBackKeyConsole() {
        return false;
    }

    public static boolean isBackKeyController() {
        return false;
    }

    public static boolean isBackKeyGamepad() {
        return false;
    }

    public static boolean isBackKeyHandheld() {
        return false;
    }

    public static boolean isCustomRom() {
        return false;
    }

    public static boolean isDualMacroController() {
        return false;
    }

    public static boolean isDualMacroGamepad() {
        return false;
    }

    public static boolean isFixedSizeDevice() {
        return false;
    }

    public static boolean isFixedSizeRom() {
        return false;
    }

    public static boolean isHomelessMacroGamepad() {
        return false;
    }

    public static boolean isMacrolessRevision() {
        return false;
    }

    public static boolean isSingleMacroGamepad() {
        return false;
    }

    public static boolean isSingleStickGamepad() {
        return false;
    }

    public static boolean isStandardAbxyDevice() {
        return false;
    }

    public static boolean isStandardAbxyVariant() {
        return false;
    }

    public static boolean prefersAltLayoutAndFan() {
        return false;
    }

    public static boolean supportsDirectScreenshot() {
        return false;
    }

    public static boolean supportsDirectScreenshotOnVariant() {
        return false;
    }

    public static boolean supportsDpOutput() {
        return false;
    }

    public static boolean supportsSensorType() {
        return false;
    }

    public static boolean supportsSensorVersion() {
        return false;
    }

    public static boolean supportsSourceScreenshot() {
        return false;
    }

    public static boolean supportsVideoOutput() {
        return false;
    }

    public static boolean supportsVolumeSkip() {
        return false;
    }

    public static boolean usesFanModeOne() {
        return false;
    }

    public static boolean usesHomeForGamepadMouse() {
        return false;
    }

    public static boolean usesSmallStickDeadZone() {
        return false;
    }

    public static boolean usesZone23ForCpu() {
        return false;
    }
}
