package com.cydanex.client.data;

/**
 * One row of a result list; the natural order puts the leader first.
 */
public interface IResultItem extends Comparable<IResultItem> {
	Competitor getCompetitor();

	/** Integer.MAX_VALUE means unranked. */
	void setStandingNo(int standingNo);
}
