/*
 * Stacks every child of a container in the same area: each gets the container's inner size, less
 * insets and a gap on every side, shrunk to its own maximum size and centred in what remains.
 * Preferred and minimum sizes are the largest child's plus insets and gaps, so the container can
 * hold every child at once.
 */
package com.cydanex.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Lays every child over the others, centred, each as large as the container less the gap allows
 * and no larger than its maximum size. Constraints are ignored.
 */
public class OverLayoutManager implements LayoutManager2 {
	private final int gap;

	public OverLayoutManager(int gap) {
		this.gap = gap;
	}

	/**
	 * No bookkeeping is kept here, because the children are read from the parent on every layout,
	 * so adding or removing one needs nothing.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	public void addLayoutComponent(Component comp, Object constraints) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {
	}

	/** The largest preferred or minimum child size, plus insets and gaps. */
	private Dimension size(Container parent, boolean preferred) {
		int w = 0, h = 0;
		for (Component c : parent.getComponents()) {
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			w = Math.max(w, d.width);
			h = Math.max(h, d.height);
		}
		Insets in = parent.getInsets();
		// Example: children preferring 100x50 and 80x70, with no insets and a gap of 5, give a
		// size of 110x80.
		return new Dimension(w + in.left + in.right + 2 * gap, h + in.top + in.bottom + 2 * gap);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getWidth() - in.left - in.right - 2 * gap;
		int height = parent.getHeight() - in.top - in.bottom - 2 * gap;
		for (Component c : parent.getComponents()) {
			Dimension max = c.getMaximumSize();
			int w = Math.min(width, max.width);
			int h = Math.min(height, max.height);
			// Any leftover space is split evenly: an inner width of 200 and a maximum width of 120
			// place the child 40 pixels in from the gap.
			c.setBounds(in.left + gap + (width - w) / 2, in.top + gap + (height - h) / 2, w, h);
		}
	}
}
