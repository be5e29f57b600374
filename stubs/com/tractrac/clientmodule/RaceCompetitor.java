// Stand-in for the outside data-client library: a competitor within a race.
package com.tractrac.clientmodule;

import com.tractrac.clientmodule.details.Attachments;

/** A competitor as entered in one race. */
public class RaceCompetitor extends Attachments {
	private final Competitor competitor;

	public RaceCompetitor(Competitor competitor) {
		this.competitor = competitor;
	}

	public Competitor getCompetitor() {
		return competitor;
	}
}
