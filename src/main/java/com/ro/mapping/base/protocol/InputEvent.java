package com.ro.mapping.base.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An input the mapping server reports: the input id (see InputId) and its value, non-zero while a
 * key is held or an axis is moved.
 */
public class InputEvent implements Parcelable {
    public static final Creator<InputEvent> CREATOR = new Creator<InputEvent>() {
        @Override
        public InputEvent createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: the id string, then the float. Both sides
            // must change together.
            return new InputEvent(in.readString(), in.readFloat());
        }

        @Override
        public InputEvent[] newArray(int size) {
            return new InputEvent[size];
        }
    };

    public final String id;
    public final float value;

    public InputEvent(String id, float value) {
        this.id = id;
        this.value = value;
    }

    public boolean isPressing() {
        // Any non-zero value counts, including negative axis values.
        return value != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeFloat(value);
    }
}
