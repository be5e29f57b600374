package com.cydanex.client.map;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Draws a control point, one mark or the two ends of a line, at the ends' current positions. The
 * current mark is filled green, the next one yellow.
 */
public class MarkerControlPointDoubleSail {
	private static final Color DEFAULT_COLOR = new Color(255, 140, 0);

	private final double radiusMeters;
	private Competitor comp1;
	private Competitor comp2;
	private boolean isNextMark;
	private boolean isCurrentMark;

	public MarkerControlPointDoubleSail(double radiusMeters) {
		this.radiusMeters = radiusMeters;
	}

	public void setComp1(Competitor comp) {
		comp1 = comp;
	}

	/** Null for a single-point mark. */
	public void setComp2(Competitor comp) {
		comp2 = comp;
	}

	public void setIsNextMark(boolean isNext) {
		isNextMark = isNext;
	}

	public void setIsCurrentMark(boolean isCurrent) {
		isCurrentMark = isCurrent;
	}

	/** Radius of the drawn circle in metres. */
	public double getCirleRadiusMeters() {
		return radiusMeters;
	}

	/** Draws in the given colour, or in the default colour when it is null. */
	public void drawMarker(Color color, Graphics2D g, MTMapCanvas canvas) {
		AffineTransform toView = canvas.getProjToViewTransform();
		double radius = Math.max(radiusMeters / canvas.getViewMetersPerPixel(), 4);
		Point2D p1 = viewPos(comp1, toView);
		Point2D p2 = viewPos(comp2, toView);
		g.setStroke(new BasicStroke(1));
		if (p1 != null && p2 != null) {
			g.setPaint(Color.GRAY);
			g.draw(new Line2D.Double(p1, p2));
		}
		Color fill = isCurrentMark ? Color.GREEN : isNextMark ? Color.YELLOW : color != null ? color : DEFAULT_COLOR;
		for (Point2D p : new Point2D[] { p1, p2 }) {
			if (p == null)
				continue;
			Ellipse2D circle = new Ellipse2D.Double(p.getX() - radius, p.getY() - radius, 2 * radius, 2 * radius);
			g.setPaint(fill);
			g.fill(circle);
			g.setPaint(Color.BLACK);
			g.draw(circle);
		}
	}

	private static Point2D viewPos(Competitor comp, AffineTransform toView) {
		GPSPos pos = comp == null ? null : comp.getCurrentGPS();
		return pos == null ? null : toView.transform(pos.proj, null);
	}
}
