/*
 * A mapping config for one package: id, version and counters, overlay alpha, per-language titles
 * and descriptions, the mapped keys and joysticks, and a private toolbar position. Gson turns the
 * whole object into one JSON string for the parcel and back, so every non-transient field survives
 * the trip, private ones included. A subclass such as EmptyGamepadConfig comes back as a plain
 * GamepadConfig with its id.
 */
package com.ro.mapping.base.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A mapping config: stored as Gson JSON, and it crosses the binder as that same JSON. Titles and
 * descriptions are keyed by language, "default" standing for any other.
 */
public class GamepadConfig implements Parcelable {
    public static final Creator<GamepadConfig> CREATOR = new Creator<GamepadConfig>() {
        @Override
        public GamepadConfig createFromParcel(Parcel in) {
            // Reads the single JSON string that writeToParcel wrote; a new Gson is built on each
            // call.
            return new Gson().fromJson(in.readString(), GamepadConfig.class);
        }

        @Override
        public GamepadConfig[] newArray(int size) {
            return new GamepadConfig[size];
        }
    };

    public String id;
    public String packageName;
    public int version;
    public long lastModifiedTime;
    public int downloadCount;
    public float alpha = 1f;
    public Map<String, String> titles = new LinkedHashMap<>();
    public Map<String, String> descriptions = new LinkedHashMap<>();
    public List<KeyConfig> keyConfigs = new ArrayList<>();
    public List<JoystickConfig> joystickConfigs = new ArrayList<>();
    private int toolbarX, toolbarY;

    /**
     * The title is always stored for the language, but a null description leaves any earlier
     * description for that language in place.
     */
    public void addTitleAndDescription(String language, String title, String description) {
        titles.put(language, title);
        if (description != null) descriptions.put(language, description);
    }

    /**
     * For example, with titles {en: Race, default: Course} and locale language fr this gives
     * Course; with neither key present it gives null.
     */
    private static String localized(Map<String, String> texts) {
        return texts.getOrDefault(Locale.getDefault().getLanguage(), texts.get("default"));
    }

    public String title() {
        return localized(titles);
    }

    public String description() {
        return localized(descriptions);
    }

    public void setToolbarLocation(int x, int y) {
        toolbarX = x;
        toolbarY = y;
    }

    public int toolbarLocationX() {
        return toolbarX;
    }

    public int toolbarLocationY() {
        return toolbarY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only this one string, so reader and writer must both go through Gson.
        dest.writeString(new Gson().toJson(this));
    }
}
