/*
 * Holds one battery snapshot (charge status, charge level, temperature and three reserved
 * integers) and carries it between processes as a Parcelable. The parcel constructor and
 * writeToParcel walk the same fixed field order. CREATOR is the entry the Parcel machinery uses to
 * rebuild an instance on the receiving side.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电池信息
 *
 */
public class BatteryInfo implements Parcelable{
    /**
     * 充电状态
     */
    private int mStatus;

    /**
     * 电池当前电量
     */
    private int mLevel;

    /**
     * 温度
     */
    private float mTemperature;

    /**
     * 预留字段
     */
    private int mReserved_1;

    /**
     * 预留字段
     */
    private int mReserved_2;

    /**
     * 预留字段
     */
    private int mReserved_3;

    /**
     * Reads int, int, float, int, int, int in exactly the order writeToParcel wrote them. A Parcel
     * carries no field names, so if one read were shifted, the level would land in status and
     * every later field would be misread.
     */
    protected BatteryInfo(Parcel in) {
        mStatus = in.readInt();
        mLevel = in.readInt();
        mTemperature = in.readFloat();
        mReserved_1 = in.readInt();
        mReserved_2 = in.readInt();
        mReserved_3 = in.readInt();
    }

    public BatteryInfo(int status, int level, float temperature, int reserved_1, int reserved_2, int reserved_3){
        this.mStatus = status;
        this.mLevel = level;
        this.mTemperature = temperature;
        this.mReserved_1 = reserved_1;
        this.mReserved_2 = reserved_2;
        this.mReserved_3 = reserved_3;

    }

    /**
     * Writes the six fields in the order the parcel constructor reads them. A new field has to be
     * added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStatus);
        dest.writeInt(mLevel);
        dest.writeFloat(mTemperature);
        dest.writeInt(mReserved_1);
        dest.writeInt(mReserved_2);
        dest.writeInt(mReserved_3);
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    public float getTemperature() {
        return mTemperature;
    }

    public void setTemperature(float temperature) {
        this.mTemperature = temperature;
    }

    public int getReserved_1() {
        return mReserved_1;
    }

    public void setReserved_1(int reserved_1) {
        this.mReserved_1 = reserved_1;
    }

    public int getReserved_2() {
        return mReserved_2;
    }

    public void setReserved_2(int reserved_2) {
        this.mReserved_2 = reserved_2;
    }

    public int getReserved_3() {
        return mReserved_3;
    }

    public void setReserved_3(int reserved_3) {
        this.mReserved_3 = reserved_3;
    }

    /**
     * Lets Parcel turn received bytes back into a BatteryInfo through the protected parcel
     * constructor, and allocates typed arrays of the requested size.
     */
    public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>() {
        @Override
        public BatteryInfo createFromParcel(Parcel parcel) {
            return new BatteryInfo(parcel);
        }

        @Override
        public BatteryInfo[] newArray(int i) {
            return new BatteryInfo[i];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor or other object that needs special parcel
     * handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Builds one labelled line per field, in the same order as the parcel layout, with no
        // trailing newline after the last reserved value.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("BatteryInfo:\n"+
                "status:"+getStatus() +"\n"+
                "level:"+getLevel()+"\n"+
                "temperature:"+getTemperature()+"\n"+
                "reserved_1:"+getReserved_1()+"\n"+
                "reserved_2:"+getReserved_2()+"\n"+
                "reserved_3:"+getReserved_3());
        return sBuffer.toString();
    }
}
