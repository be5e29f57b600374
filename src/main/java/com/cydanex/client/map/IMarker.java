package com.cydanex.client.map;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws a symbol at a point of the view.
 */
public interface IMarker {
	void draw(Graphics2D g, Color color, double x, double y);
}
