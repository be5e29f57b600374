package com.cydanex.client.gui;

/**
 * The header and width that every column holds.
 */
public abstract class AbstractColumn implements IColumnData {
	private final String header;
	private final int width;

	protected AbstractColumn(String header, int width) {
		this.header = header;
		this.width = width;
	}

	public Object getHeader() {
		return header;
	}

	public int getWidth() {
		return width;
	}

	/** A distance in whole metres, or "" when unknown. */
	static String metres(double metres) {
		return Double.isNaN(metres) ? "" : Math.round(metres) + " m";
	}
}
