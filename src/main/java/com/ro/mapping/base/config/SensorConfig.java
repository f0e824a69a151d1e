/*
 * Carries one sensor mapping's settings across a Parcel: an enable flag, a codeName, a target, a
 * radius and center, the rectangle's minimum corner and the offset of the moved circle. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so any field added
 * or moved must change both together.
 */
package com.ro.mapping.base.config;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorConfig implements Parcelable {

    public static final String DEFAULT = "default";

    /**
     * Parcel rebuilds instances through this, which delegates to the protected constructor.
     */
    public static final Creator<SensorConfig> CREATOR = new Creator<SensorConfig>() {
        @Override
        public SensorConfig createFromParcel(Parcel in) {
            return new SensorConfig(in);
        }

        @Override
        public SensorConfig[] newArray(int size) {
            return new SensorConfig[size];
        }
    };
    public boolean enableSensor;
    public String codeName;
    public int target;
    public int sensorRadius;
    public int sensorCenter;
    /**
     * 左上角、左下角坐标（根据中间圆的大小、移动 中间圆位置后确定的要在模拟屏里定位的矩形位置）
     */
    public int sensorXMin, sensorYMin;
    /**
     * 鼠标移动后的中间圆位置偏移
     */
    public int sensorXOffset, sensorYOffset;

    protected SensorConfig(Parcel in) {
        // The boolean travels as one byte, and any non-zero byte reads as true.
        enableSensor = in.readByte() != 0;
        // readString may yield null, matching a null codeName written by writeString.
        codeName = in.readString();
        target = in.readInt();
        sensorRadius = in.readInt();
        sensorCenter = in.readInt();
        sensorXMin = in.readInt();
        sensorYMin = in.readInt();
        sensorXOffset = in.readInt();
        sensorYOffset = in.readInt();
    }

    @Override
    public String toString() {
        // codeName and target are left out of this text.
        return "SensorConfig{" + "enableSensor=" + enableSensor + ", sensorRadius=" + sensorRadius + ", sensorCenter=" + sensorCenter + ", sensorXMin=" + sensorXMin + ", sensorYMin=" + sensorYMin + ", sensorXOffset=" + sensorXOffset + ", sensorYOffset=" + sensorYOffset + '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enableSensor ? 1 : 0));
        dest.writeString(codeName);
        dest.writeInt(target);
        dest.writeInt(sensorRadius);
        dest.writeInt(sensorCenter);
        dest.writeInt(sensorXMin);
        dest.writeInt(sensorYMin);
        dest.writeInt(sensorXOffset);
        dest.writeInt(sensorYOffset);
    }

    public SensorConfig(Boolean enableSensor,
            String codeName,
            int target,
            int sensorRadius, int sensorCenter,
            int sensorXMin, int sensorYMin,
            int sensorXOffset, int sensorYOffset) {
        this.codeName = codeName;
        this.target = target;

        // Unboxing the Boolean parameter throws NullPointerException if null is passed.
        this.enableSensor = enableSensor;

        this.sensorRadius = sensorRadius;
        this.sensorCenter = sensorCenter;

        this.sensorXMin = sensorXMin;
        this.sensorYMin = sensorYMin;

        this.sensorXOffset = sensorXOffset;
        this.sensorYOffset = sensorYOffset;
    }
}
