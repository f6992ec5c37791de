// This project's own stand-in for the AMap map SDK's MapView (the real map renderer can't be had here).
// Written from this project's callers: it draws nothing, owns one AMap, follows the lifecycle calls
// it is given, and reports "map loaded" once, after its first layout.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map = new AMap();
    private String lifecycleState = "new";
    private boolean loadScheduled;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        lifecycleState = "created";
    }

    public void onResume() {
        lifecycleState = "resumed";
    }

    public void onPause() {
        lifecycleState = "paused";
    }

    public void onSaveInstanceState(Bundle outState) {
        // Nothing of the stand-in needs saving.
    }

    public void onDestroy() {
        lifecycleState = "destroyed";
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loadScheduled && !"destroyed".equals(lifecycleState)) {
            loadScheduled = true;
            // Posted so the listener does not run inside the layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!"destroyed".equals(lifecycleState)) {
                        map.notifyMapLoaded();
                    }
                }
            });
        }
    }
}
