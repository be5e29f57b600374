package com.cydanex.client.map;

import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.Graphics2D;

/**
 * A drawable map layer; the canvas draws the visible layers in z-order, lowest first.
 */
public interface IMapLayer {
	void drawMapLayer(Graphics2D g, MTMapCanvas canvas);

	boolean isVisible();

	void setVisible(boolean visible);

	int getZOrder();

	/** Whether the layer's drawing never changes with time. */
	boolean isStatic();

	/** A layer with a fixed z-order ignores this. */
	default void setZOrder(int zOrder) {
	}

	/** A layer without settings ignores this. */
	default void readParams(ClientParameters params) {
	}
}
