/*
 * Carries one tracking sample (a four-value rotation, a three-value position, an integer type tag
 * and a 128-byte payload) and serialises it through an Android Parcel to pass between processes.
 * The Parcel constructor reads back what writeToParcel writes, in the same order, into arrays
 * pre-sized by the field initialisers. The public constructor and setters keep the caller's arrays
 * without copying.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackingData implements Parcelable{

    private float[] mRotation = new float[4];
    private float[] mPosition = new float[3];
    private int mType;
    /**
     * Reading fills these existing arrays, so a sender's rotation, position and buffer must be 4,
     * 3 and 128 long, or readFloatArray or readByteArray throws.
     */
    private byte[] mBuffer = new byte[128];

    public static final Parcelable.Creator<TrackingData> CREATOR
            = new Parcelable.Creator<TrackingData>() {
        public TrackingData createFromParcel(Parcel in) {
            return new TrackingData(in);
        }

        public TrackingData[] newArray(int size) {
            return new TrackingData[size];
        }
    };


    protected TrackingData(Parcel in) {
        in.readFloatArray(mRotation);
        in.readFloatArray(mPosition);
        mType = in.readInt();
        in.readByteArray(mBuffer);
    }

    /**
     * Replaces the pre-sized arrays with the caller's own. Their lengths are not checked here, but
     * they decide whether a receiver can read the object back.
     */
    public TrackingData(float[] rotation, float[] position, int type, byte[] buffer) {
        mRotation = rotation;
        mPosition = position;
        mType = type;
        mBuffer = buffer;
    }

    public float[] getRotation() {
        return mRotation;
    }

    /**
     * Stores the array by reference, so the caller and this object share later changes.
     */
    public void setRotation(float[] rotation) {
        mRotation = rotation;
    }

    public float[] getPosition() {
        return mPosition;
    }

    public void setPosition(float[] position) {
        mPosition = position;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    public void setBuffer(byte[] buffer) {
        mBuffer = buffer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(mRotation);
        dest.writeFloatArray(mPosition);
        dest.writeInt(mType);
        dest.writeByteArray(mBuffer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("TackingData:");
        for (int i = 0; i < getRotation().length; i++)
        {
            buffer.append("\nRotation[" + i + "] is:" + getRotation()[i]);
        }
        for (int i = 0; i < getPosition().length; i++)
        {
            buffer.append("\nPosition[" + i + "] is:" + getPosition()[i]);
        }
        buffer.append("\nData type:" + getType());
        buffer.append("\nBuffer:");
        // Prints every payload byte as a signed decimal followed by a space, so a 128-byte buffer
        // yields 128 entries on one line.
        for (byte temp : getBuffer())
        {
            buffer.append(temp + " ");
        }
        return buffer.toString();
    }
}
