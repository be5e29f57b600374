package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

/**
 * A column of the result table, or a row of the popup.
 */
public interface IColumnData {
	/** The header text; may be null. */
	Object getHeader();

	/** Width in pixels. */
	int getWidth();

	/** The cell value of that row. */
	Object getValue(IResultItem item);
}
