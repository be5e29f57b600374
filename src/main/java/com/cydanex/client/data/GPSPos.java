package com.cydanex.client.data;

import java.awt.geom.Point2D;
import java.util.Date;

/**
 * One position fix.
 */
public class GPSPos {
	/** Geographic position in degrees, x = longitude, y = latitude. */
	public Point2D geo;
	/** Projected position in metres, x east, y north. */
	public Point2D proj;
	public Date sampletime;
	/** Knots. */
	public double speed;
	/** Degrees from north. */
	public double direction;

	public GPSPos(Point2D geo, Point2D proj, Date sampletime, double speed, double direction) {
		this.geo = geo;
		this.proj = proj;
		this.sampletime = sampletime;
		this.speed = speed;
		this.direction = direction;
	}
}
