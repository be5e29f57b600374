package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

/**
 * The standing column; empty for an unranked boat or a hidden standing.
 */
public class ColumnRowNumber extends AbstractColumn {
	public ColumnRowNumber(String header, int width) {
		super(header, width);
	}

	/** The standing, Integer.MAX_VALUE when unranked. */
	int standing(IResultItem item) {
		return ((ResultItemBoatCompetitor) item).getStandingNo();
	}

	public Object getValue(IResultItem item) {
		int standing = standing(item);
		return standing == Integer.MAX_VALUE || !((ResultItemBoatCompetitor) item).isShowStandingNo() ? "" : standing;
	}
}
