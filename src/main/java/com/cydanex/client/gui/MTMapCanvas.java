package com.cydanex.client.gui;

import com.cydanex.client.map.IMapLayer;
import com.cydanex.map.IMapProj;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;

/**
 * The map view: a centre in projected metres, a scale and a rotation, with layers drawn on top of
 * each other at the clock time.
 */
@SuppressWarnings("serial")
public class MTMapCanvas extends JComponent implements ITimeUpdateListener {
	/** Part of the view that setVisibleArea fills. */
	private static final double FILL = 0.9;

	private final IMapProj mapProj;
	private final List<IMapLayer> layers = new CopyOnWriteArrayList<IMapLayer>();
	private volatile long timevalms;
	private boolean autoProduce;
	private double mapRotation;
	private Point2D center = new Point2D.Double();
	private double metersPerPixel = 10;

	public MTMapCanvas(IMapProj mapProj) {
		this.mapProj = mapProj;
		setBackground(new Color(170, 210, 240));
		setOpaque(true);
	}

	public void addLayer(IMapLayer layer) {
		layers.add(layer);
	}

	public IMapProj getMapProj() {
		return mapProj;
	}

	public void timeChanged(int timeType, long time) {
		timevalms = time;
		repaint();
	}

	/** The map time in ms. */
	public long getTimevalms() {
		return timevalms;
	}

	/** Whether the automatic camera is on. */
	public boolean isAutoProduce() {
		return autoProduce;
	}

	public void setAutoProduce(boolean autoProduce) {
		this.autoProduce = autoProduce;
	}

	/** Radians, counter-clockwise on screen. */
	public double getMapRotation() {
		return mapRotation;
	}

	public void setMapRotation(double rotation) {
		mapRotation = rotation;
	}

	public double getViewMetersPerPixel() {
		return metersPerPixel;
	}

	/** Projected coordinates to screen pixels. */
	public AffineTransform getProjToViewTransform() {
		AffineTransform t = new AffineTransform();
		t.translate(getWidth() / 2.0, getHeight() / 2.0);
		t.rotate(mapRotation);
		t.scale(1 / metersPerPixel, -1 / metersPerPixel);
		t.translate(-center.getX(), -center.getY());
		return t;
	}

	/**
	 * Centres the view on a geographic point (degrees) and scales it to hold the projected points.
	 * When adherent the area is applied exactly; otherwise the scale changes only when the points
	 * do not fit or fill less than half of the view.
	 */
	public void setVisibleArea(Point2D centerGeoDeg, Point2D[] projPoints, boolean adherent) {
		Point2D newCenter = mapProj.geoToProj(IMapProj.toRadians(centerGeoDeg));
		AffineTransform rotate = AffineTransform.getRotateInstance(mapRotation);
		double needed = 0;
		for (Point2D p : projPoints) {
			Point2D d = rotate.transform(new Point2D.Double(p.getX() - newCenter.getX(), newCenter.getY() - p.getY()), null);
			needed = Math.max(needed, Math.max(Math.abs(d.getX()) / (FILL * Math.max(getWidth(), 1) / 2),
					Math.abs(d.getY()) / (FILL * Math.max(getHeight(), 1) / 2)));
		}
		center = newCenter;
		if (needed > 0 && (adherent || needed > metersPerPixel || needed < metersPerPixel / 2))
			metersPerPixel = needed;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		List<IMapLayer> sorted = new ArrayList<IMapLayer>(layers);
		sorted.sort(Comparator.comparingInt(IMapLayer::getZOrder));
		for (IMapLayer layer : sorted) {
			if (layer.isVisible()) {
				Graphics2D lg = (Graphics2D) g2.create();
				layer.drawMapLayer(lg, this);
				lg.dispose();
			}
		}
		g2.dispose();
	}
}
