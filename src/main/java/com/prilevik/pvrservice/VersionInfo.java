/*
 * Bundles device version details (a firmware string, an integer hardware version, a serial number
 * and three spare strings) into an Android Parcel and back. writeToParcel and the Parcel
 * constructor handle the six fields in one fixed order: a string, an int, then four strings. The
 * two must stay in step, or every later value lands in the wrong field. Unlike the array-based
 * types, nothing here is pre-sized, so strings of any length, and null, round-trip unchanged.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInfo implements Parcelable{

    private String mFirmwareVersion;
    private int mHardwareVersion;
    private String mSerialNumber;
    private String mReserved_1;
    private String mReserved_2;
    private String mReserved_3;

    public static final Parcelable.Creator<VersionInfo> CREATOR
            = new Parcelable.Creator<VersionInfo>() {
        public VersionInfo createFromParcel(Parcel in) {
            return new VersionInfo(in);
        }

        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };

    /**
     * Field order mirrors writeToParcel. Adding a field on one side only would, for example,
     * misalign the serial number and all three spare strings.
     */
    protected VersionInfo(Parcel in) {
        mFirmwareVersion = in.readString();
        mHardwareVersion = in.readInt();
        mSerialNumber = in.readString();
        mReserved_1 = in.readString();
        mReserved_2 = in.readString();
        mReserved_3 = in.readString();
    }

    /**
     * Stores the values as given with no checks, so null strings are allowed and are written to
     * the parcel as null.
     */
    public VersionInfo(String firmwareVersion, int hardwareVersion,
                       String serialNumber, String reserved_1, String reserved_2,
                       String reserved_3) {
        mFirmwareVersion = firmwareVersion;
        mHardwareVersion = hardwareVersion;
        mSerialNumber = serialNumber;
        mReserved_1 = reserved_1;
        mReserved_2 = reserved_2;
        mReserved_3 = reserved_3;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFirmwareVersion);
        dest.writeInt(mHardwareVersion);
        dest.writeString(mSerialNumber);
        dest.writeString(mReserved_1);
        dest.writeString(mReserved_2);
        dest.writeString(mReserved_3);
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public int getHardwareVersion() {
        return mHardwareVersion;
    }

    public void setHardwareVersion(int hardwareVersion) {
        mHardwareVersion = hardwareVersion;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getReserved_1() {
        return mReserved_1;
    }

    public void setReserved_1(String reserved_1) {
        mReserved_1 = reserved_1;
    }

    public String getReserved_2() {
        return mReserved_2;
    }

    public void setReserved_2(String reserved_2) {
        mReserved_2 = reserved_2;
    }

    public String getReserved_3() {
        return mReserved_3;
    }

    public void setReserved_3(String reserved_3) {
        mReserved_3 = reserved_3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null strings appear as the text "null" because string concatenation converts them that way.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("VersionInfo:\n");
        buffer.append("firmwareVersion:" + getFirmwareVersion() + "\n");
        buffer.append("hardwareVersion:" + getHardwareVersion() + "\n");
        buffer.append("serialNumber:" + getSerialNumber() + "\n");
        buffer.append("reserved_1:" + getReserved_1() + "\n");
        buffer.append("reserved_2:" + getReserved_2() + "\n");
        // The last line gets no trailing newline, so the result does not end in a blank line.
        buffer.append("reserved_3:" + getReserved_3());
        return buffer.toString();
    }
}
