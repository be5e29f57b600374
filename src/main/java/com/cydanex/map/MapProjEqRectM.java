package com.cydanex.map;

import java.awt.geom.Point2D;

/**
 * Equirectangular projection in metres: x east, y north, scaled for a reference latitude.
 */
public class MapProjEqRectM implements IMapProj {
	/** Mean earth radius in metres. */
	public static final double EARTH_RADIUS = 6371000;

	private final double cosLat;

	public MapProjEqRectM(double centerLatRad) {
		cosLat = Math.cos(centerLatRad);
	}

	public Point2D geoToProj(Point2D geoRad) {
		return new Point2D.Double(geoRad.getX() * cosLat * EARTH_RADIUS, geoRad.getY() * EARTH_RADIUS);
	}

	public Point2D projToGeo(Point2D proj) {
		return new Point2D.Double(proj.getX() / (cosLat * EARTH_RADIUS), proj.getY() / EARTH_RADIUS);
	}
}
