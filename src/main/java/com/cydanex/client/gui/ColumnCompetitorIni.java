/*
 * Shows each row's competitor short name as stored, with no blank substitute for null.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

/**
 * The initials (short name) column.
 */
public class ColumnCompetitorIni extends AbstractColumn {
	public ColumnCompetitorIni(String header, int width) {
		super(header, width);
	}

	public Object getValue(IResultItem item) {
		return item.getCompetitor().getShortName();
	}
}
