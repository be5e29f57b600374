// Stand-in for the outside data-client library: a competitor.
package com.tractrac.clientmodule;

import java.util.UUID;

/** A competitor, known by its id. */
public class Competitor {
	private final UUID id;

	public Competitor(UUID id) {
		this.id = id;
	}

	public UUID getId() {
		return id;
	}
}
