// Stand-in for the outside data-client library: control point positions.
package com.tractrac.clientmodule.data;

import com.tractrac.clientmodule.ControlPoint;
import com.tractrac.clientmodule.Event;

/** The position (degrees) of one end (index 0 or 1) of a control point. */
public class ControlPointPositionData extends TimeObject {
	private final int index;
	private final double lat, lon;

	ControlPointPositionData(long time, int index, double lat, double lon) {
		super(time);
		this.index = index;
		this.lat = lat;
		this.lon = lon;
	}

	/** Positions of the event's control points from fromTime to toTime. */
	public static Subscription subscribe(Event event,
			ICallbackData<ControlPoint, ControlPointPositionData> callback, long fromTime, long toTime) {
		return new Subscription("cp", event, null, callback, fromTime, toTime);
	}

	public int getIndex() {
		return index;
	}

	public double getLongitude() {
		return lon;
	}

	public double getLatitude() {
		return lat;
	}

	public double getHeight() {
		return 0;
	}

	public double getSpeed() {
		return 0;
	}

	public double getDirection() {
		return 0;
	}
}
