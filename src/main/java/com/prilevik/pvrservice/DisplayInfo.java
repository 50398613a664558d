/*
 * Describes one display and carries it between processes as a Parcelable. It covers type and id,
 * pixel resolution, dpi, refresh rate and scan direction, orientation, physical size, brightness,
 * screen gap, a vendor string and prediction timing. Both constructors set every field. The value
 * constructor is protected, so code outside the package and its subclasses gets instances through
 * CREATOR when a parcel is read. The parcel layout is one fixed sequence shared by the parcel
 * constructor and writeToParcel. It does not follow the declaration order: the vendor string
 * travels right after the reserved array and before the prediction fields.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 显示屏详细信息
 */
public class DisplayInfo implements Parcelable {

    /**
     * 屏幕类型
     */
    private int mType;

    /**
     * 屏幕ID
     */
    private int mDisplayId;

    /**
     * 屏幕X方向的像素数
     */
    private int mResolutionX;

    /**
     * 屏幕Y方向的像素数
     */
    private int mResolutionY;

    /**
     * 水平dpi
     */
    private float mDpiX;

    /**
     * 垂直dpi
     */
    private float mDpiY;

    /**
     * 屏幕刷新率
     */
    private float mRefreshRate;

    /**
     * 屏幕扫描方向
     */
    private int mRefreshDirection;

    /**
     * 屏幕方向
     */
    private int mOrientation;

    /**
     * 屏幕物理宽度
     */
    private float mPhysicalWidth;

    /**
     * 屏幕物理高度
     */
    private float mPhysicalHeight;

    /**
     * 当前亮度值
     */
    private int mBrightnessLevel;

    /**
     * 缝隙比例
     */
    private float mScreenGap;

    /**
     * 预留字段
     */
    private int[] mReserved = new int[1];

    /**
     * App预测时间是否可用
     */
    private int mHasPredictInfo;

    /**
     * App层预测时间
     */
    private float mAppPredictTime;

    /**
     * Display预测时间数组
     */
    private float[] mDisplayPredictTime = new float[4];

    /**
     * 厂商信息
     */
    private String mVendor;

    /**
     * Reads fields in the parcel sequence. Both array reads fill arrays allocated at field
     * initialisation, one int and four floats, and Parcel throws when the incoming length differs.
     * A sender must therefore use exactly those sizes and non-null arrays.
     */
    protected DisplayInfo(Parcel in) {
        mType = in.readInt();
        mDisplayId = in.readInt();
        mResolutionX = in.readInt();
        mResolutionY = in.readInt();
        mDpiX = in.readFloat();
        mDpiY = in.readFloat();
        mRefreshRate = in.readFloat();
        mRefreshDirection = in.readInt();
        mOrientation = in.readInt();
        mPhysicalWidth = in.readFloat();
        mPhysicalHeight = in.readFloat();
        mBrightnessLevel = in.readInt();
        mScreenGap = in.readFloat();
        in.readIntArray(mReserved);
        // The vendor string is read between the reserved array and the prediction flag to mirror
        // writeToParcel. Moving it on only one side would misread the flag, the app prediction
        // time and the float array after it.
        mVendor = in.readString();
        mHasPredictInfo = in.readInt();
        mAppPredictTime = in.readFloat();
        in.readFloatArray(mDisplayPredictTime);
    }

    /**
     * Takes every field in parcel order and keeps both arrays by reference. For the result to
     * parcel back through the parcel constructor, reserved must hold one int and
     * displayPredictTime four floats.
     */
    protected DisplayInfo(int type, int displayId, int resolutionX, int resolutionY, float dpiX, float dpiY,
                          float refreshRate, int refreshDirection, int orientation, float physicalWidth, float physicalHeight,
                          int brightnessLevel, float screenGap,int[] reserved,String vendor, int hasPredictInfo,float appPredictTime, float[] displayPredictTime){
        this.mType = type;
        this.mDisplayId = displayId;
        this.mResolutionX = resolutionX;
        this.mResolutionY = resolutionY;
        this.mDpiX = dpiX;
        this.mDpiY = dpiY;
        this.mRefreshRate = refreshRate;
        this.mRefreshDirection = refreshDirection;
        this.mOrientation = orientation;
        this.mPhysicalWidth = physicalWidth;
        this.mPhysicalHeight = physicalHeight;
        this.mBrightnessLevel = brightnessLevel;
        this.mScreenGap = screenGap;
        this.mReserved = reserved;
        this.mVendor = vendor;
        this.mHasPredictInfo = hasPredictInfo;
        this.mAppPredictTime = appPredictTime;
        this.mDisplayPredictTime = displayPredictTime;
    }

    /**
     * Emits the sequence the parcel constructor consumes, field for field. Each array goes out as
     * a length followed by its elements, and that length is checked on reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mDisplayId);
        dest.writeInt(mResolutionX);
        dest.writeInt(mResolutionY);
        dest.writeFloat(mDpiX);
        dest.writeFloat(mDpiY);
        dest.writeFloat(mRefreshRate);
        dest.writeInt(mRefreshDirection);
        dest.writeInt(mOrientation);
        dest.writeFloat(mPhysicalWidth);
        dest.writeFloat(mPhysicalHeight);
        dest.writeInt(mBrightnessLevel);
        dest.writeFloat(mScreenGap);
        dest.writeIntArray(mReserved);
        dest.writeString(mVendor);
        dest.writeInt(mHasPredictInfo);
        dest.writeFloat(mAppPredictTime);
        dest.writeFloatArray(mDisplayPredictTime);

    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor needing special parcel handling.
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        // The vendor line comes last in this block, but the reserved value and prediction fields
        // follow it below. The text order therefore matches the parcel order rather than the
        // declaration order.
        sBuffer.append("DisplayInfo:\n"+
                "type:"+getType() +"\n"+
                "displayId:"+ getDisplayId()+"\n"+
                "resolutionX:"+getResolutionX()+"\n"+
                "resolutionY:"+getResolutionY()+"\n"+
                "dpiX:"+getDpiX()+"\n"+
                "dpiY:"+getDpiY()+"\n"+
                "refreshrate:"+getRefreshRate()+"\n"+
                "refreshDirection:"+getRefreshDirection()+"\n"+
                "orientation:"+getOrientation()+"\n"+
                "physicalWidth:"+getPhysicalWidth()+"\n"+
                "physicalHeight:"+getPhysicalHeight()+"\n"+
                "brightnessLevel:"+getBrightnessLevel()+"\n"+
                "screenGap:"+getScreenGap()+"\n"+
                "vendor:"+getVendor());
        // Reads only the first reserved slot, so this needs a non-null array with at least one
        // element. The prediction times, by contrast, are looped over their full length.
        sBuffer.append( "\n" + "reserved :" +getReserved()[0]);
        sBuffer.append( "\n" + "hasPredictInfo:" +getHasPredictInfo());
        sBuffer.append( "\n" + "appPredictTime:" +getAppPredictTime());
        // Prints one line per prediction time, for example displayPredictTime[0] through
        // displayPredictTime[3] for the default four-element array.
        for (int i = 0; i < getDisplayPredictTime().length; i++){
            sBuffer.append( "\n" + "displayPredictTime[" +i + "]:" +getDisplayPredictTime()[i]);
        }
        return sBuffer.toString();
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getDisplayId() {
        return mDisplayId;
    }

    public void setDisplayId(int displayId) {
        this.mDisplayId = displayId;
    }

    public int getResolutionX() {
        return mResolutionX;
    }

    public void setResolutionX(int resolutionX) {
        this.mResolutionX = resolutionX;
    }

    public int getResolutionY() {
        return mResolutionY;
    }

    public void setResolutionY(int resolutionY) {
        this.mResolutionY = resolutionY;
    }

    public float getDpiX() {
        return mDpiX;
    }

    public void setDpiX(float dpiX) {
        this.mDpiX = dpiX;
    }

    public float getDpiY() {
        return mDpiY;
    }

    public void setDpiY(float dpiY) {
        this.mDpiY = dpiY;
    }

    public float getRefreshRate() {
        return mRefreshRate;
    }

    public void setRefreshRate(float refreshRate) {
        this.mRefreshRate = refreshRate;
    }

    public int getRefreshDirection() {
        return mRefreshDirection;
    }

    public void setRefreshDirection(int refreshDirection) {
        this.mRefreshDirection = refreshDirection;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public float getPhysicalWidth() {
        return mPhysicalWidth;
    }

    public void setPhysicalWidth(float physicalWidth) {
        this.mPhysicalWidth = physicalWidth;
    }

    public float getPhysicalHeight() {
        return mPhysicalHeight;
    }

    public void setPhysicalHeight(float physicalHeight) {
        this.mPhysicalHeight = physicalHeight;
    }

    public int getBrightnessLevel() {
        return mBrightnessLevel;
    }

    public void setBrightnessLevel(int brightnessLevel) {
        this.mBrightnessLevel = brightnessLevel;
    }

    public int getHasPredictInfo() {
        return mHasPredictInfo;
    }

    public void setHasPredictInfo(int hasPredictInfo) {
        this.mHasPredictInfo = hasPredictInfo;
    }

    public float getAppPredictTime() {
        return mAppPredictTime;
    }

    public void setAppPredictTime(float appPredictTime) {
        this.mAppPredictTime = appPredictTime;
    }

    public float[] getDisplayPredictTime() {
        return mDisplayPredictTime;
    }

    public void setDisplayPredictTime(float[] displayPredictTime) {
        // A replacement array of any length other than four parcels out but cannot be read back by
        // the parcel constructor.
        this.mDisplayPredictTime = displayPredictTime;
    }

    public float getScreenGap() {
        return mScreenGap;
    }

    public void setScreenGap(float screenGap) {
        this.mScreenGap = screenGap;
    }

    public int[] getReserved() {
        return mReserved;
    }

    public void setReserved(int[] reserved) {
        // The reserved array must keep at least one element for toString and exactly one for the
        // parcel round trip.
        this.mReserved = reserved;
    }

    public String getVendor() {
        return mVendor;
    }

    public void setVendor(String vendor) {
        this.mVendor = vendor;
    }

    /**
     * Lets Parcel rebuild a DisplayInfo through the protected parcel constructor and allocate
     * typed arrays of the requested size.
     */
    public static final Creator<DisplayInfo> CREATOR = new Creator<DisplayInfo>() {
        @Override
        public DisplayInfo createFromParcel(Parcel parcel) {
            return new DisplayInfo(parcel);
        }

        @Override
        public DisplayInfo[] newArray(int i) {
            return new DisplayInfo[i];
        }
    };
}
