package com.cydanex.client.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A competitor colour marker: a square in the boat's colour with a dark edge.
 */
public class Marker implements IMarker {
	private final int size = 10;

	public void draw(Graphics2D g, Color color, double x, double y) {
		Rectangle2D square = new Rectangle2D.Double(x - size / 2.0, y - size / 2.0, size, size);
		g.setPaint(color);
		g.fill(square);
		g.setPaint(Color.DARK_GRAY);
		g.draw(square);
	}
}
