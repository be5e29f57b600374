package com.cydanex.client.data;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

/**
 * A two-point control point (start or finish line, gate), each end tracked by its own Competitor.
 */
public class ControlPointVariableDouble extends ControlPoint {
	private final Competitor comp1;
	private final Competitor comp2;

	public ControlPointVariableDouble(UUID uuid, String name, String shortName, Competitor comp1, Competitor comp2) {
		super(uuid, name, shortName);
		this.comp1 = comp1;
		this.comp2 = comp2;
	}

	public Competitor getComp1() {
		return comp1;
	}

	public Competitor getComp2() {
		return comp2;
	}

	protected Competitor getEnd(int index) {
		return index == 0 ? comp1 : comp2;
	}

	/** The middle of the two ends, or the one end that is known. */
	public Point2D getGeoPos(Date time) {
		GPSPos p1 = comp1.getGPS(time.getTime());
		GPSPos p2 = comp2.getGPS(time.getTime());
		if (p1 == null || p2 == null)
			return p1 != null ? p1.geo : p2 != null ? p2.geo : null;
		return new Point2D.Double((p1.geo.getX() + p2.geo.getX()) / 2, (p1.geo.getY() + p2.geo.getY()) / 2);
	}
}
