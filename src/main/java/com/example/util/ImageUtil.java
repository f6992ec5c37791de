/*
 * Holds an image url for the preview library and carries it across Parcel boundaries. The url and
 * bounds are written and read in the same order, so writeToParcel and the Parcel constructor must
 * change together.
 */
package com.example.util;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

public class ImageUtil implements IThumbViewInfo {
    String url;
    Rect mBounds ;
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        // Returns null regardless of mBounds, even after bounds were read from a Parcel.
        return null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ImageUtil(){

    }
    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    protected ImageUtil(Parcel in) {
        url = in.readString();
        mBounds = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(mBounds, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    public static final Parcelable.Creator<ImageUtil> CREATOR = new Parcelable.Creator<ImageUtil>() {
        @Override
        public ImageUtil createFromParcel(Parcel in) {
            return new ImageUtil(in);
        }

        @Override
        public ImageUtil[] newArray(int size) {
            return new ImageUtil[size];
        }
    };
}
