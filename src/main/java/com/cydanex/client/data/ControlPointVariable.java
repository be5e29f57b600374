package com.cydanex.client.data;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

/**
 * A single-point mark tracked by one Competitor.
 */
public class ControlPointVariable extends ControlPoint {
	private final Competitor comp;

	public ControlPointVariable(UUID uuid, String name, String shortName, Competitor comp) {
		super(uuid, name, shortName);
		this.comp = comp;
	}

	public Competitor getComp() {
		return comp;
	}

	/** A single point has one end, whatever the index. */
	protected Competitor getEnd(int index) {
		return comp;
	}

	public Point2D getGeoPos(Date time) {
		GPSPos pos = comp.getGPS(time.getTime());
		return pos == null ? null : pos.geo;
	}
}
