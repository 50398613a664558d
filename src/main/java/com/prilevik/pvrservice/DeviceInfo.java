/*
 * Describes the device (platform, model and product strings, the highest CPU and GPU levels and
 * four reserved integers) and carries it between processes as a Parcelable. The parcel constructor
 * and writeToParcel share one field order: three strings, two ints, then the reserved array. The
 * reserved array is fixed at four slots on the reading side, so senders must keep to that size.
 */
package com.prilevik.pvrservice;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 设备信息
 */
public class DeviceInfo implements Parcelable {

    /**
     * 平台信息
     */
    private String mPlatform;

    /**
     * 设备型号
     */
    private String mModel;

    /**
     * 产品名称
     */
    private String mProductName;

    /**
     * 最大cpu频点
     */
    private int mMaxCpuLevel;

    /**
     * 最大gpu频点
     */
    private int mMaxGpuLevel;

    /**
     * 预留字段
     */
    private int[] mReserved = new int[4];

    /**
     * Reads the fields in writeToParcel's order. readIntArray fills the four-element array
     * allocated at field initialisation in place and throws if the parcel reports any other
     * length. The sender's reserved array must therefore be non-null and hold exactly four values.
     */
    protected DeviceInfo(Parcel in) {
        mPlatform = in.readString();
        mModel = in.readString();
        mProductName = in.readString();
        mMaxCpuLevel = in.readInt();
        mMaxGpuLevel = in.readInt();
        in.readIntArray(mReserved);
    }

    public DeviceInfo(String platform, String model, String productName, int maxCpuLevel, int maxGpuLevel, int[] reserved){
        // 平台、型号和产品名称取自Build，传入的值不使用
        this.mPlatform = Build.BOARD;
        this.mModel = Build.MODEL;
        this.mProductName = Build.PRODUCT;
        this.mMaxCpuLevel = maxCpuLevel;
        this.mMaxGpuLevel = maxGpuLevel;
        // Keeps the caller's array reference itself. Later changes to that array show through
        // getReserved and in whatever is parceled afterwards.
        this.mReserved = reserved;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPlatform);
        dest.writeString(mModel);
        dest.writeString(mProductName);
        dest.writeInt(mMaxCpuLevel);
        dest.writeInt(mMaxGpuLevel);
        // writeIntArray puts the array length before the elements, which is what lets the reading
        // side check it against its four preallocated slots.
        dest.writeIntArray(mReserved);
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    public int getMaxCpuLevel() {
        return mMaxCpuLevel;
    }

    public void setMaxCpuLevel(int maxCpuLevel) {
        this.mMaxCpuLevel = maxCpuLevel;
    }

    public int getMaxGpuLevel() {
        return mMaxGpuLevel;
    }

    public void setMaxGpuLevel(int maxGpuLevel) {
        this.mMaxGpuLevel = maxGpuLevel;
    }

    public int[] getReserved() {
        return mReserved;
    }

    public void setReserved(int[] reserved) {
        // Replacing the array with one whose length is not four makes the parcel unreadable by the
        // parcel constructor.
        this.mReserved = reserved;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel parcel) {
            return new DeviceInfo(parcel);
        }

        @Override
        public DeviceInfo[] newArray(int i) {
            return new DeviceInfo[i];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because nothing here is a file descriptor needing special parcel handling.
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("DevideInfo:\n"+
                "platform:"+getPlatform() +"\n"+
                "model:"+getModel()+"\n"+
                "productName:"+getProductName()+"\n"+
                "maxCpuLevel:"+getMaxCpuLevel()+"\n"+
                "macGpuLevel:"+getMaxGpuLevel());
        // Adds one line per reserved entry, so the output follows the array's actual length. This
        // needs a non-null reserved array.
        for (int i = 0; i < getReserved().length; i++) {
            sBuffer.append("\n" + "reserved[" + i + "] is:" + getReserved()[i]);
        }
        return sBuffer.toString();
    }
}
