package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

/**
 * A course mark or gate whose position changes over time; each end is tracked by a Competitor.
 */
public abstract class ControlPoint {
	private final UUID id;
	private final String name;
	private final String shortName;

	protected ControlPoint(UUID id, String name, String shortName) {
		this.id = id;
		this.name = name;
		this.shortName = shortName;
	}

	public UUID getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Label; may be null. */
	public String getShortName() {
		return shortName;
	}

	/** The competitor that tracks end index (0, or 1 for the second end of a gate). */
	protected abstract Competitor getEnd(int index);

	/** Geographic position in degrees at that time: the mark, or the middle of a gate; null if unknown. */
	public abstract Point2D getGeoPos(Date time);

	public void setPosition(int index, long time, PositionCompressed position) {
		getEnd(index).getGPSDataSet().add(time, position);
	}

	@Override
	public String toString() {
		return name + " (" + id + ")";
	}
}
