// Stand-in for the outside data-client library: competitor positions.
package com.tractrac.clientmodule.data;

import com.tractrac.clientmodule.Race;
import com.tractrac.clientmodule.RaceCompetitor;

/** A competitor position (degrees, knots). */
public class CompetitorPositionRawData extends TimeObject {
	private final double lat, lon, speed, direction;

	CompetitorPositionRawData(long time, double lat, double lon, double speed, double direction) {
		super(time);
		this.lat = lat;
		this.lon = lon;
		this.speed = speed;
		this.direction = direction;
	}

	/** Positions of the race's competitors from fromTime to toTime. */
	public static Subscription subscribe(Race race,
			ICallbackData<RaceCompetitor, CompetitorPositionRawData> callback, long fromTime, long toTime) {
		return new Subscription("pos", race.getEvent(), race, callback, fromTime, toTime);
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
		return speed;
	}

	public double getDirection() {
		return direction;
	}
}
