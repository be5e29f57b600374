/*
 * Builds the race state from ClientParameters in one constructor pass: first the timer from
 * epoch-second keys, then a projection from MapCenterLat in radians, then classes and competitors
 * read from numbered key groups. Each competitor gets its own GPSDataSet that shares the
 * projection and carries the zero-position filter. dataRegister feeds incoming positions into
 * those sets by competitor id. The URI and handicap getters read the parameters again on each
 * call.
 */
package com.cydanex.client.data;

import com.cydanex.client.gui.MTTimer;
import com.cydanex.map.IMapProj;
import com.cydanex.map.MapProjEqRectM;

import java.awt.Color;
import java.io.IOException;
import java.net.URI;
import java.util.UUID;
import java.util.function.Predicate;

import javax.swing.ImageIcon;

/**
 * The loaded event and race state: parameters, classes, competitors, clock and projection.
 */
public class ClientEventRaceData {
	public final ClientParameters params;
	public final EventClassesMap eventClassesMap = new EventClassesMap();
	public final MTTimer mtTimer;
	public final IMapProj mapProj;
	/** Drops a fix at exactly 0,0. */
	public final Predicate<GPSPos> simpleFilter = pos -> pos.geo.getX() != 0 || pos.geo.getY() != 0;
	/** Adds a position to the competitor with that id. */
	public final IGPSDataHandler dataRegister = (id, timestamp, position, flags) -> {
		// Unknown ids are ignored, so positions for competitors absent from the parameter file are
		// dropped.
		Competitor competitor = getCompetitorMap().get(id);
		if (competitor != null)
			competitor.getGPSDataSet().add(timestamp, position);
	};
	private final CompetitorMap competitorMap = new CompetitorMap();

	public ClientEventRaceData(ClientParameters params) throws IOException {
		this.params = params;
		mtTimer = new MTTimer(seconds("EventStartTime"), seconds("EventEndTime"), seconds("RaceStartTime"));
		// A missing MapCenterLat falls back to latitude 0.
		mapProj = new MapProjEqRectM(Math.toRadians(params.isParameter("MapCenterLat") ? params.getParameterDouble("MapCenterLat") : 0));
		// Class numbers run 1 to 99 and gaps are allowed: a missing Class3UUID is simply skipped.
		for (int i = 1; i < 100; ++i) {
			String prefix = "Class" + i;
			if (params.isParameter(prefix + "UUID")) {
				UUID uuid = params.getParameterUUID(prefix + "UUID");
				eventClassesMap.put(uuid, new EventClass(params.getParameter(prefix + "Name"), uuid));
			}
		}
		// Same scheme for competitors, Competitor1 to Competitor999; the Color, handicap and Image
		// keys are optional.
		for (int i = 1; i < 1000; ++i) {
			String prefix = "Competitor" + i;
			if (!params.isParameter(prefix + "UUID"))
				continue;
			UUID uuid = params.getParameterUUID(prefix + "UUID");
			Competitor competitor = new Competitor(uuid, params.getParameter(prefix + "Name"),
					params.getParameter(prefix + "ShortName"), params.getParameter(prefix + "ClassUUID"));
			if (params.isParameter(prefix + "Color"))
				competitor.setColor(new Color(Integer.parseInt(params.getParameter(prefix + "Color"), 16)));
			// The defaults, a time factor of 1 and a distance allowance of 0, leave the time
			// unchanged.
			competitor.setHandicaps(
					params.isParameter(prefix + "HandicapToT") ? params.getParameterDouble(prefix + "HandicapToT") : 1,
					params.isParameter(prefix + "HandicapToD") ? params.getParameterDouble(prefix + "HandicapToD") : 0);
			if (params.isParameter(prefix + "Image"))
				competitor.setCompImage(new ImageIcon(params.resolve(params.getParameter(prefix + "Image"))));
			GPSDataSet dataSet = new GPSDataSet(mapProj);
			dataSet.registerGPSFilter(simpleFilter);
			competitor.setGPSDataSet(dataSet);
			competitorMap.put(uuid, competitor);
		}
	}

	/** A time in UTC epoch seconds, as milliseconds; 0 if absent. */
	private long seconds(String key) {
		// For example, a value of 60 becomes 60000.
		return params.isParameter(key) ? Long.parseLong(params.getParameter(key)) * 1000 : 0;
	}

	public CompetitorMap getCompetitorMap() {
		return competitorMap;
	}

	/** The live data URI, null if none. */
	public URI getLiveUri() {
		return uri("LiveURI");
	}

	/** The stored data URI, null if none. */
	public URI getStoredUri() {
		return uri("StoredURI");
	}

	private URI uri(String key) {
		return params.isParameter(key) ? URI.create(params.getParameter(key)) : null;
	}

	/** ToT, ToD, PL, or "" for none. */
	public String getHandicapSystem() {
		return params.isParameter("HandicapSystem") ? params.getParameter("HandicapSystem") : "";
	}
}
