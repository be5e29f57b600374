// Stand-in for the outside data-client library: routes.
package com.tractrac.clientmodule.data;

import com.tractrac.clientmodule.ControlPoint;
import com.tractrac.clientmodule.Race;
import com.tractrac.clientmodule.Route;

import java.util.List;

/** A version of a route: its control points in order (null for an unknown one). */
public class RouteData extends TimeObject {
	private final List<ControlPoint> points;

	RouteData(long time, List<ControlPoint> points) {
		super(time);
		this.points = points;
	}

	/** Routes of the race's event. */
	public static Subscription subscribe(Race race, ICallbackData<Route, RouteData> callback) {
		return new Subscription("route", race.getEvent(), race, callback, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	public List<ControlPoint> getPoints() {
		return points;
	}
}
