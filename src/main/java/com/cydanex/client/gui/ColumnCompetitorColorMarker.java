package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.map.Marker;

/**
 * The colour swatch column; the value is the boat's colour, drawn with the marker.
 */
public class ColumnCompetitorColorMarker extends AbstractColumn {
	private final Marker marker;

	public ColumnCompetitorColorMarker(Marker marker, int width) {
		super("", width);
		this.marker = marker;
	}

	public Marker getMarker() {
		return marker;
	}

	public Object getValue(IResultItem item) {
		return item.getCompetitor().getColor();
	}
}
