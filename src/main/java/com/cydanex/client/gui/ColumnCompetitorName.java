/*
 * Shows each row's competitor name as stored; hidden control-point competitors have an empty name.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

/**
 * The name column.
 */
public class ColumnCompetitorName extends AbstractColumn {
	public ColumnCompetitorName(String header, int width) {
		super(header, width);
	}

	public Object getValue(IResultItem item) {
		return item.getCompetitor().getName();
	}
}
