// This project's own stand-in for the AMap map SDK's BitmapDescriptor (the real map SDK can't be had
// here). Written from this project's callers: remembers where the icon came from.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in getter: the resource id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

}
