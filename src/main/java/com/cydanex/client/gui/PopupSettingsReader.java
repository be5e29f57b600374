package com.cydanex.client.gui;

import com.cydanex.client.data.ClientParameters;

import java.util.Vector;

/**
 * Reads the popup rows from the parameters, as ColumnSettingsReader reads columns; row 0 is the
 * header row.
 */
public class PopupSettingsReader {
	/** The rows under that key; null when none are configured. */
	public static Vector<IColumnData> getRowVector(ClientParameters params, String key) {
		return ColumnSettingsReader.getColumnVector(params, key);
	}
}
