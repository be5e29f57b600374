/*
 * Stores a map projection on an Event under a private attachment key, so code holding only the
 * event can fetch it back. getMapProj returns whatever setup stored, cast to IMapProj.
 */
package com.cydanex.clientsail.data;

import com.cydanex.map.IMapProj;
import com.tractrac.clientmodule.Event;
import com.tractrac.clientmodule.details.AttKey;

public class MapProjData {
	private static final AttKey mapProjKey = Event.newAttKey();

	public static void setup(Event event, IMapProj mapProj) {
		event.setAttachment(mapProjKey, mapProj);
	}

	public static IMapProj getMapProj(Event event) {
		return (IMapProj) event.getAttachment(mapProjKey);
	}
}
