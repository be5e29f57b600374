// Stand-in for the outside data-client library: a control point (mark, gate).
package com.tractrac.clientmodule;

import com.tractrac.clientmodule.details.Attachments;

import java.util.UUID;

/** A control point of an event, known by its id. */
public class ControlPoint extends Attachments {
	private final UUID id;

	public ControlPoint(UUID id) {
		this.id = id;
	}

	public UUID getId() {
		return id;
	}
}
