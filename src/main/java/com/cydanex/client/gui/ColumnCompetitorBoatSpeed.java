/*
 * Shows a ResultItemBoatCompetitor's speed to one decimal, left blank when no position supplies a
 * speed.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

/**
 * The speed column, in knots to one decimal.
 */
public class ColumnCompetitorBoatSpeed extends AbstractColumn {
	public ColumnCompetitorBoatSpeed(String header, int width) {
		super(header, width);
	}

	public Object getValue(IResultItem item) {
		double speed = ((ResultItemBoatCompetitor) item).getSpeed();
		// With Locale.ROOT, 6.04 shows as "6.0" whatever the default locale.
		return Double.isNaN(speed) ? "" : String.format(java.util.Locale.ROOT, "%.1f", speed);
	}
}
