package com.cydanex.client.gui;

import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.map.Marker;

import java.util.Vector;

/**
 * Reads a column set from the parameters: key + N + Column (RowNumber, ColorMarker, Ini,
 * BoatAfter, BoatSpeed or Name), Header and Width, for N from 1.
 */
public class ColumnSettingsReader {
	/** The columns under that key; null when none are configured. */
	public static Vector<IColumnData> getColumnVector(ClientParameters params, String key) {
		Vector<IColumnData> columns = new Vector<IColumnData>();
		for (int i = 1; i < 100; ++i) {
			String prefix = key + i;
			if (!params.isParameter(prefix + "Column"))
				continue;
			String header = params.isParameter(prefix + "Header") ? params.getParameter(prefix + "Header") : "";
			int width = params.isParameter(prefix + "Width") ? Integer.parseInt(params.getParameter(prefix + "Width")) : 40;
			String type = params.getParameter(prefix + "Column");
			switch (type) {
			case "RowNumber":
				columns.add(new ColumnRowNumber(header, width));
				break;
			case "ColorMarker":
				columns.add(new ColumnCompetitorColorMarker(new Marker(), width));
				break;
			case "Ini":
				columns.add(new ColumnCompetitorIni(header, width));
				break;
			case "BoatAfter":
				columns.add(new ColumnCompetitorBoatAfter(header, width));
				break;
			case "BoatSpeed":
				columns.add(new ColumnCompetitorBoatSpeed(header, width));
				break;
			case "Name":
				columns.add(new ColumnCompetitorName(header, width));
				break;
			default:
				throw new IllegalArgumentException("Unknown column " + type + " in " + prefix + "Column");
			}
		}
		return columns.isEmpty() ? null : columns;
	}
}
