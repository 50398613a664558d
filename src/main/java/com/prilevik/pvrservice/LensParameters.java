/*
 * Holds one set of lens settings (separation, field of view, scale at the centre, a distortion
 * equation type with its coefficients, chromatic aberration values and reserved integers) and
 * flattens it into an Android Parcel so it can pass between processes. CREATOR rebuilds an
 * instance through the Parcel constructor, which reads the fields in exactly the order
 * writeToParcel writes them. The getters and setters hand out and keep the caller's arrays without
 * copying, and toString dumps every field as text.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

public class LensParameters implements Parcelable {

    private float mLensSeparation;
    private float FOV;
    private float mMetersPerTanAngleAtCenter;
    private int mDistortionEqnType;
    /**
     * Pre-sized to 20 because the Parcel constructor reads into this existing array, and
     * readFloatArray throws if the parcel holds a different length, so the sender's array must
     * also be 20 long.
     */
    private float[] mDistortionCoefficients = new float[20];
    /**
     * Same rule as the coefficients: the sending side must write exactly 4 values or reading
     * fails.
     */
    private float[] mChromaticAberration = new float[4];
    /**
     * Also read in place, so it must match the sender's length of 4.
     */
    private int[] mReserved = new int[4];


    public static final Parcelable.Creator<LensParameters> CREATOR
            = new Parcelable.Creator<LensParameters>() {
        public LensParameters createFromParcel(Parcel in) {
            return new LensParameters(in);
        }

        public LensParameters[] newArray(int size) {
            return new LensParameters[size];
        }
    };

    protected LensParameters(Parcel in) {
        mLensSeparation = in.readFloat();
        FOV = in.readFloat();
        mMetersPerTanAngleAtCenter = in.readFloat();
        mDistortionEqnType = in.readInt();
        in.readFloatArray(mDistortionCoefficients);
        in.readFloatArray(mChromaticAberration);
        in.readIntArray(mReserved);
    }

    /**
     * Keeps the given arrays as they are, with no copy and no length check. To round-trip through
     * a Parcel, they need lengths 20, 4 and 4 to match the receiving side's field initialisers.
     */
    protected LensParameters(float lensSeparation, float FOV, float metersPerTanAngleAtCenter,
                             int distortionEqnType, float[] distortionCoefficients, float[] chromaticAberration, int[] reserved) {

        mLensSeparation = lensSeparation;
        this.FOV = FOV;
        mMetersPerTanAngleAtCenter = metersPerTanAngleAtCenter;
        mDistortionEqnType = distortionEqnType;
        mDistortionCoefficients = distortionCoefficients;
        mChromaticAberration = chromaticAberration;
        mReserved = reserved;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mLensSeparation);
        dest.writeFloat(FOV);
        dest.writeFloat(mMetersPerTanAngleAtCenter);
        dest.writeInt(mDistortionEqnType);
        // Each array is written with its length first, and the reading side checks that length
        // against its pre-sized field.
        dest.writeFloatArray(mDistortionCoefficients);
        dest.writeFloatArray(mChromaticAberration);
        dest.writeIntArray(mReserved);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("LensParameters:\n");
        buffer.append("lensSeparation:" + getLensSeparation() + "\n");
        buffer.append("FOV:" + getFOV() + "\n");
        buffer.append("metersPerTanAngleAtCenter:"
                + getMetersPerTanAngleAtCenter() + "\n");
        buffer.append("distortionEqnType:"
                + getDistortionEqnType());
        // The loops use the current arrays' lengths, so arrays of any size set through the setters
        // print in full.
        for (int i = 0; i < getDistortionCoefficients().length; i++) {
            buffer.append("\ndistprtionCoefficients[" + i + "] is:"
                    + getDistortionCoefficients()[i]);
        }
        for (int i = 0; i < getChromaticAberration().length; i++) {
            buffer.append("\nchromaticAberration[" + i + "] is:"
                    + getChromaticAberration()[i]);
        }
        for (int i = 0; i < getReserve().length; i++) {
            buffer.append("\nreserved[" + i + "] is:" + getReserve()[i]);
        }
        return buffer.toString();
    }

    public float getLensSeparation() {
        return mLensSeparation;
    }

    public void setLensSeparation(float lensSeparation) {
        mLensSeparation = lensSeparation;
    }

    public float getFOV() {
        return FOV;
    }

    public void setFOV(float FOV) {
        this.FOV = FOV;
    }

    public float getMetersPerTanAngleAtCenter() {
        return mMetersPerTanAngleAtCenter;
    }

    public void setMetersPerTanAngleAtCenter(float metersPerTanAngleAtCenter) {
        mMetersPerTanAngleAtCenter = metersPerTanAngleAtCenter;
    }

    public int getDistortionEqnType() {
        return mDistortionEqnType;
    }

    public void setDistortionEqnType(int distortionEqnType) {
        mDistortionEqnType = distortionEqnType;
    }

    /**
     * Returns the live array, so writing into it changes this object.
     */
    public float[] getDistortionCoefficients() {
        return mDistortionCoefficients;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through here.
     */
    public void setDistortionCoefficients(float[] distortionCoefficients) {
        mDistortionCoefficients = distortionCoefficients;
    }

    public float[] getChromaticAberration() {
        return mChromaticAberration;
    }

    public void setChromaticAberration(float[] chromaticAberration) {
        mChromaticAberration = chromaticAberration;
    }

    public int[] getReserve() {
        return mReserved;
    }

    public void setReserve(int[] reserved) {
        mReserved = reserved;
    }
}
