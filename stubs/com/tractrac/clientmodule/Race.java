// Stand-in for the outside data-client library: a race of an event.
package com.tractrac.clientmodule;

import com.tractrac.clientmodule.details.Attachments;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** A race: its event and its competitors. */
public class Race extends Attachments {
	private final Event event;
	private final Map<UUID, RaceCompetitor> competitors = new ConcurrentHashMap<>();

	public Race(Event event) {
		this.event = event;
	}

	public Event getEvent() {
		return event;
	}

	public void addRaceCompetitor(RaceCompetitor competitor) {
		competitors.put(competitor.getCompetitor().getId(), competitor);
	}

	/** The competitor with that id; an unknown id gets one made and kept. */
	public RaceCompetitor getRaceCompetitor(UUID id) {
		return competitors.computeIfAbsent(id, k -> new RaceCompetitor(new Competitor(k)));
	}
}
