/*
 * Holds the shared state of a route drawn on the map: the map, the start and end points and
 * markers, and lists of station markers and polylines that subclasses fill as they draw.
 * removeFromMap undoes the drawing by removing every tracked marker and line and recycling any
 * held bitmaps. zoomToSpan frames the start and end points. The colour getters give subclasses
 * their line colours, and the drive colour can be overridden through setRouteColor.
 */
package com.example.flutter_mlscompany.route;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {
	private AssetManager am;

	private Bitmap busBit;
	private Bitmap walkBit;
	private Bitmap startBit;
	private Bitmap endBit;
	private Bitmap driveBit;
	private Context mContext;

	// 路线所有标记点位置集合
	protected List<Marker> stationMarkers = new ArrayList<Marker>();
	// 路线上所有折线
	protected List<Polyline> allPolyLines = new ArrayList<>();

	protected LatLng startPoint;
	protected LatLng endPoint;
	protected Marker startMarker;
	protected Marker endMarker;
	protected AMap mAMap;
	String routeColor;

	/**
	 * The context is kept so that getBitDes can decode icon resources later.
	 */
	public RouteOverlay(Context context) {
		this.mContext = context;
		am = mContext.getResources().getAssets();
	}

	/**
	 * 去掉路线上的线段和标记。
	 */
	public void removeFromMap() {
		// The start and end markers are null-checked because they only exist if a subclass sets
		// them. Both lists start empty, so the loops do nothing when nothing was drawn.
		if (startMarker != null) {
			startMarker.remove();
		}
		if (endMarker != null) {
			endMarker.remove();
		}
		for (Marker mark : stationMarkers) {
			mark.remove();
		}
		for (Polyline line: allPolyLines ) {
			line.remove();
		}

		destroyBit();
	}


	/**
	 * Each bitmap is recycled and then set to null, so a second call skips it instead of recycling
	 * it twice.
	 */
	private void destroyBit() {
		if (startBit != null) {
			startBit.recycle();
			startBit = null;
		}
		if (endBit != null) {
			endBit.recycle();
			endBit = null;
		}
		if (busBit != null) {
			busBit.recycle();
			busBit = null;
		}

		if (walkBit != null) {
			walkBit.recycle();
			walkBit = null;
		}

		if (driveBit != null) {
			driveBit.recycle();
			driveBit = null;
		}

	}

	/**
	 * 根据资源id生成图标描述，传入的bitmap不使用
	 */
	public BitmapDescriptor getBitDes(Bitmap bitmap, int resId) {
		// decodeResource reads the drawable afresh on each call, so every descriptor is built from
		// its own newly decoded bitmap.
		return BitmapDescriptorFactory.fromBitmap(
			BitmapFactory.decodeResource(mContext.getResources(), resId)
		);
	}

	/**
	 * 将地图移动到可视窗口。
	 */
	public void zoomToSpan() {
		// Nothing happens unless both endpoints and the map are set. The 200 passed below is the
		// padding, in pixels, kept between the bounds and the map edges.
		if (startPoint != null && endPoint != null) {
			if (mAMap == null) {
				return;
			}
			LatLngBounds bounds = getLatLngBounds();
			mAMap.animateCamera(
					CameraUpdateFactory.newLatLngBounds(bounds, 200));
		}
	}

	/**
	 * 计算地图可视窗口。
	 */
	protected LatLngBounds getLatLngBounds() {
		// The box covers only the two endpoints, not the polyline points, so a route that bends
		// beyond them can run outside the framed area.
		LatLngBounds.Builder b = LatLngBounds.builder();

		b.include(new LatLng(startPoint.latitude,startPoint.longitude));
		b.include(new LatLng(endPoint.latitude, endPoint.longitude));

		return b.build();
	}

	/**
	 * 步行路段用到的颜色
	 */
	protected int getWalkColor() {
		return Color.parseColor("#6db74d");
	}

	/**
	 * 公交路段用到的颜色
	 */
	protected int getBusColor() {
		return Color.parseColor("#537edc");
	}

	/**
	 * 驾车、货车路段用到的颜色
	 */
	protected int getDriveColor() {
		// A null or empty routeColor falls back to the same blue used for bus lines. Any other
		// string goes to Color.parseColor, which accepts forms such as "#ff0000" and throws
		// IllegalArgumentException on text it cannot parse.
		if (TextUtils.isEmpty(routeColor)) {
			return Color.parseColor("#537edc");
		}
		return Color.parseColor(routeColor);
	}

	/**
	 * 设置路线颜色
	 */
	public void setRouteColor(String color) {
		this.routeColor = color;
	}

}
