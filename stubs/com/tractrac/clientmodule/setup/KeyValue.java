// Stand-in for the outside data-client library: builds the event from the client's parameters.
package com.tractrac.clientmodule.setup;

import com.tractrac.clientmodule.*;

import java.util.Properties;
import java.util.UUID;

/** Builds an Event from parameter key/values. */
public class KeyValue {
	/**
	 * One race with a competitor for each Competitor&lt;N&gt;UUID (N 1..999), the control points
	 * ControlPoint&lt;N&gt;UUID and routes Route&lt;N&gt;UUID (N 1..99).
	 */
	public static Event setup(Properties params) {
		Event event = new Event();
		Race race = new Race(event);
		event.addRace(race);
		for (int i = 1; i < 1000; i++) {
			UUID id = uuid(params, "Competitor" + i + "UUID");
			if (id != null)
				race.addRaceCompetitor(new RaceCompetitor(new Competitor(id)));
		}
		for (int i = 1; i < 100; i++) {
			UUID id = uuid(params, "ControlPoint" + i + "UUID");
			if (id != null)
				event.addControlPoint(new ControlPoint(id));
			id = uuid(params, "Route" + i + "UUID");
			if (id != null)
				event.addRoute(new Route(id));
		}
		return event;
	}

	private static UUID uuid(Properties params, String key) {
		String value = params.getProperty(key);
		return value == null ? null : UUID.fromString(value.trim());
	}
}
