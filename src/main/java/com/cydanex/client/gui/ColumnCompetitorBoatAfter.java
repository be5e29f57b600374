package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;
import com.cydanex.utils.TimeUtils;

/**
 * The "after" column: the corrected time once a handicap system has one, else the handicap
 * distance behind, else the distance behind the leader.
 */
public class ColumnCompetitorBoatAfter extends AbstractColumn {
	public ColumnCompetitorBoatAfter(String header, int width) {
		super(header, width);
	}

	public Object getValue(IResultItem item) {
		ResultItemBoatCompetitor boat = (ResultItemBoatCompetitor) item;
		if (boat.getFinishTime() != null && !Double.isNaN(boat.getCourseTimeHandicap()))
			return TimeUtils.formatDuration((long) boat.getCourseTimeHandicap());
		if (!Double.isNaN(boat.getDistBehindHandicap()))
			return metres(boat.getDistBehindHandicap());
		return metres(boat.getDistBehind());
	}
}
