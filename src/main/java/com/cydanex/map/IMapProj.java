package com.cydanex.map;

import java.awt.geom.Point2D;

/**
 * Map projection. Geographic points have x = longitude, y = latitude.
 */
public interface IMapProj {
	/** Geographic radians to projected coordinates. */
	Point2D geoToProj(Point2D geoRad);

	/** Projected coordinates to geographic radians. */
	Point2D projToGeo(Point2D proj);

	static Point2D toRadians(Point2D deg) {
		return new Point2D.Double(Math.toRadians(deg.getX()), Math.toRadians(deg.getY()));
	}

	static Point2D toDegrees(Point2D rad) {
		return new Point2D.Double(Math.toDegrees(rad.getX()), Math.toDegrees(rad.getY()));
	}
}
