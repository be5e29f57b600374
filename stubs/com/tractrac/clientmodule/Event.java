// Stand-in for the outside data-client library: a tracked event.
package com.tractrac.clientmodule;

import com.tractrac.clientmodule.details.Attachments;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** An event: its races, control points and routes. */
public class Event extends Attachments {
	private final List<Race> races = new CopyOnWriteArrayList<>();
	private final Map<UUID, ControlPoint> controlPoints = new ConcurrentHashMap<>();
	private final Map<UUID, ControlPoint> otherPoints = new ConcurrentHashMap<>();
	private final Map<UUID, Route> routes = new ConcurrentHashMap<>();

	public List<Race> getRaceList() {
		return races;
	}

	public void addRace(Race race) {
		races.add(race);
	}

	public void addControlPoint(ControlPoint point) {
		controlPoints.put(point.getId(), point);
	}

	public void addRoute(Route route) {
		routes.put(route.getId(), route);
	}

	/** The control point with that id; if unknown, null, or with make one made and kept. */
	public ControlPoint getControlPoint(UUID id, boolean make) {
		ControlPoint point = controlPoints.get(id);
		if (point != null || !make)
			return point;
		return otherPoints.computeIfAbsent(id, ControlPoint::new);
	}

	/** The route with that id; an unknown id gets one made and kept. */
	public Route getRoute(UUID id) {
		return routes.computeIfAbsent(id, Route::new);
	}
}
