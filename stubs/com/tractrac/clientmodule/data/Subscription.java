// Stand-in for the outside data-client library: a subscription to one kind of record.
package com.tractrac.clientmodule.data;

import com.tractrac.clientmodule.*;
import com.tractrac.clientmodule.details.Attachments;

import java.util.*;

/** One kind of record ("cp", "pos", "marks", "route") for an event or race, within a time window. */
public class Subscription {
	private final String type;
	private final Event event;
	private final Race race;
	private final ICallbackData<?, ?> callback;
	private final long from, to;

	Subscription(String type, Event event, Race race, ICallbackData<?, ?> callback, long from, long to) {
		this.type = type;
		this.event = event;
		this.race = race;
		this.callback = callback;
		this.from = from;
		this.to = to;
	}

	/** Hands a record (split into words) to the callback if it is of this kind and in the window. */
	void deliver(String[] f, boolean isLive) {
		if (!f[0].equals(type))
			return;
		UUID id = UUID.fromString(f[1]);
		Attachments about;
		TimeObject data;
		switch (type) {
		case "cp":
			about = event.getControlPoint(id, true);
			data = new ControlPointPositionData(Long.parseLong(f[3]), Integer.parseInt(f[2]),
					Double.parseDouble(f[4]), Double.parseDouble(f[5]));
			break;
		case "pos":
			about = race.getRaceCompetitor(id);
			data = new CompetitorPositionRawData(Long.parseLong(f[2]), Double.parseDouble(f[3]),
					Double.parseDouble(f[4]), Double.parseDouble(f[5]), Double.parseDouble(f[6]));
			break;
		case "marks":
			List<MarkPassingsData.Entry> passings = new ArrayList<>();
			for (int i = 3; i < f.length; i++) {
				int at = f[i].indexOf('@');
				ControlPoint point = event.getControlPoint(UUID.fromString(f[i].substring(0, at)), true);
				passings.add(new MarkPassingsData.Entry(point, Long.parseLong(f[i].substring(at + 1))));
			}
			about = race.getRaceCompetitor(id);
			data = new MarkPassingsData(Long.parseLong(f[2]), passings);
			break;
		default:
			List<ControlPoint> points = new ArrayList<>();
			for (int i = 3; i < f.length; i++)
				points.add(event.getControlPoint(UUID.fromString(f[i]), false));
			about = event.getRoute(id);
			data = new RouteData(Long.parseLong(f[2]), points);
		}
		if (data.getTimestamp() >= from && data.getTimestamp() <= to)
			callback.gotData(about, data, isLive);
	}
}
