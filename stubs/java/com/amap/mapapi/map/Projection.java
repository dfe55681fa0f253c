package com.amap.mapapi.map;

import android.graphics.Point;

import com.amap.mapapi.core.GeoPoint;

/**
 * Stand-in for the AMap 1.x map SDK's Projection: between a MapView's pixels and points, in the
 * web Mercator projection (256-pixel tiles, the world 256 x 2^zoom pixels wide) around the map's
 * centre.
 */
public class Projection {
	private static final double TILE_SIZE = 256;

	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	private static double worldSize(int zoom) {
		return TILE_SIZE * Math.pow(2, zoom);
	}

	static double worldX(GeoPoint p, int zoom) {
		return (p.getLongitudeE6() / 1e6 + 180) / 360 * worldSize(zoom);
	}

	static double worldY(GeoPoint p, int zoom) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1e6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize(zoom);
	}

	static GeoPoint fromWorld(double x, double y, int zoom) {
		double size = worldSize(zoom);
		double lon = x / size * 360 - 180;
		double n = Math.PI - 2 * Math.PI * y / size;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new GeoPoint((long) (lat * 1e6), (long) (lon * 1e6));
	}

	public GeoPoint fromPixels(int x, int y) {
		int zoom = mMapView.getZoomLevel();
		GeoPoint center = mMapView.getMapCenter();
		return fromWorld(worldX(center, zoom) + x - mMapView.getWidth() / 2.0,
				worldY(center, zoom) + y - mMapView.getHeight() / 2.0, zoom);
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		int zoom = mMapView.getZoomLevel();
		GeoPoint center = mMapView.getMapCenter();
		out.x = (int) Math.round(worldX(point, zoom) - worldX(center, zoom)
				+ mMapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(point, zoom) - worldY(center, zoom)
				+ mMapView.getHeight() / 2.0);
		return out;
	}
}
