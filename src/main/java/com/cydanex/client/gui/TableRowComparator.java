package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import java.util.Comparator;
import java.util.Vector;

/**
 * Orders result rows for display: by the row-number column's standing when the table has one,
 * else in the natural order.
 */
public class TableRowComparator implements Comparator<IResultItem> {
	private ColumnRowNumber rowNumber;

	public TableRowComparator(Vector<IColumnData> columns) {
		for (IColumnData column : columns)
			if (column instanceof ColumnRowNumber)
				rowNumber = (ColumnRowNumber) column;
	}

	public int compare(IResultItem a, IResultItem b) {
		if (rowNumber != null) {
			int c = Integer.compare(rowNumber.standing(a), rowNumber.standing(b));
			if (c != 0)
				return c;
		}
		return a.compareTo(b);
	}
}
