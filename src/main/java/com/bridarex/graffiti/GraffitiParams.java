package com.bridarex.graffiti;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the caller hands to {@link GraffitiActivity}: the photo to draw on, the paint size, and for
 * the text watermark the user's name and the business type name.
 */
public class GraffitiParams implements Parcelable {

    public String mUserName;
    /** Path of the photo to draw on. */
    public String mImagePath;
    public float mPaintSize;
    public String businessTypeName;
    /** Stamp the text watermark ({@link AddTextUtil}) on the saved image. */
    public boolean addTextTag;

    public GraffitiParams() {
    }

    protected GraffitiParams(Parcel in) {
        mUserName = in.readString();
        mImagePath = in.readString();
        mPaintSize = in.readFloat();
        businessTypeName = in.readString();
        addTextTag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserName);
        dest.writeString(mImagePath);
        dest.writeFloat(mPaintSize);
        dest.writeString(businessTypeName);
        dest.writeByte((byte) (addTextTag ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GraffitiParams> CREATOR = new Creator<GraffitiParams>() {
        @Override
        public GraffitiParams createFromParcel(Parcel in) {
            return new GraffitiParams(in);
        }

        @Override
        public GraffitiParams[] newArray(int size) {
            return new GraffitiParams[size];
        }
    };
}
