package com.ro.gameassistant;

import android.os.Parcel;
import android.view.KeyCharacterMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyCharacterMap;

/**
 * Robolectric's KeyCharacterMap has no native side, so no InputDevice could cross a binder (its
 * parcel form starts with its key map). This gives the map the parcel form the device's native
 * code gives it, reduced to the keyboard type that Robolectric's map has: the tests' devices then
 * reach the mapping server and come back as on a device.
 */
@Implements(KeyCharacterMap.class)
public class ParcelKeyCharacterMap extends ShadowKeyCharacterMap {
    /**
     * Only the keyboard type is written, so reading must take back exactly this one int.
     */
    @Implementation
    protected static void nativeWriteToParcel(long ptr, Parcel out) {
        out.writeInt(nativeGetKeyboardType(ptr));
    }

    /**
     * The int read back stands as the map's pointer.
     */
    @Implementation
    protected static long nativeReadFromParcel(Parcel in) {
        return in.readInt();
    }
}
