/*
 * Holds one immutable position sample. The constructor takes longitude before latitude, unlike the
 * getter order, so RaceFixture.pos builds one as (lon, lat, 0, 5, 0).
 */
package com.cydanex.dataflow.data;

/**
 * A compact position sample: degrees, metres, knots and degrees from north.
 */
public class PositionCompressed {
	private final double lon;
	private final double lat;
	private final double height;
	private final double speed;
	private final double direction;

	/**
	 * Swapping the first two arguments transposes the point, and nothing reports it.
	 */
	public PositionCompressed(double lon, double lat, double height, double speed, double direction) {
		this.lon = lon;
		this.lat = lat;
		this.height = height;
		this.speed = speed;
		this.direction = direction;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public double getHeight() {
		return height;
	}

	public double getSpeed() {
		return speed;
	}

	public double getDirection() {
		return direction;
	}
}
