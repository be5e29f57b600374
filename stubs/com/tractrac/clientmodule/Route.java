// Stand-in for the outside data-client library: a course route.
package com.tractrac.clientmodule;

import com.tractrac.clientmodule.details.Attachments;

import java.util.UUID;

/** A route of an event, known by its id. */
public class Route extends Attachments {
	private final UUID id;

	public Route(UUID id) {
		this.id = id;
	}

	public UUID getId() {
		return id;
	}
}
