// Stand-in for the outside data-client library: mark passings.
package com.tractrac.clientmodule.data;

import com.tractrac.clientmodule.ControlPoint;
import com.tractrac.clientmodule.Race;
import com.tractrac.clientmodule.RaceCompetitor;

import java.util.List;

/** A competitor's mark passings so far, in course order. */
public class MarkPassingsData extends TimeObject {
	private final List<Entry> passings;

	MarkPassingsData(long time, List<Entry> passings) {
		super(time);
		this.passings = passings;
	}

	/** Mark passings of the race's competitors. */
	public static Subscription subscribe(Race race, ICallbackData<RaceCompetitor, MarkPassingsData> callback) {
		return new Subscription("marks", race.getEvent(), race, callback, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	public List<Entry> getPassings() {
		return passings;
	}

	/** One passing: the control point and when. */
	public static class Entry {
		private final ControlPoint controlPoint;
		private final long timestamp;

		Entry(ControlPoint controlPoint, long timestamp) {
			this.controlPoint = controlPoint;
			this.timestamp = timestamp;
		}

		public ControlPoint getControlPoint() {
			return controlPoint;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}
}
