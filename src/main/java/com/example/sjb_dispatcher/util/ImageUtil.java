/*
 * Carries one image URL for the preview library's thumbnail-info interface. It is made Parcelable
 * so the value can be passed between Android components.
 */
package com.example.sjb_dispatcher.util;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

public class ImageUtil  implements IThumbViewInfo{
    String url;
    Rect mBounds;

    public ImageUtil() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them, url first and then the Rect;
     * changing one order without the other corrupts the data.
     */
    protected ImageUtil(Parcel in) {
        url = in.readString();
        mBounds = in.readParcelable(Rect.class.getClassLoader());
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and typed arrays from a Parcel.
     */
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

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeParcelable(mBounds, flags);
    }

}
