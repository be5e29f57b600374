/*
 * Draws a guide for the race leader on the map: a gray line across the current leg at the leader's
 * progress point, plus two arcs centred on the next control point. The leg comes from the current
 * route in raceData and the leader's last passed control point. Geo positions are projected with
 * the canvas projection, and the geometry is built in projected space. Only then is it transformed
 * to view coordinates for drawing. Any missing leader, GPS fix or leg makes drawMapLayer return
 * without drawing.
 */
package com.cydanex.clientsail;

import com.cydanex.client.data.ControlPoint;
import com.cydanex.client.data.ResultItemBoatCompetitor;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.clientsail.data.BoatRaceData;
import com.cydanex.clientsail.data.ResultListBoat;
import com.cydanex.map.IMapProj;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Date;
import java.util.List;

public class MapLayerLeaderLine implements IMapLayer {

	private boolean visible = true;
	private int zOrder = 10;
	private ResultListBoat boats;
	private BoatRaceData raceData;

	public MapLayerLeaderLine(BoatRaceData raceData, ResultListBoat boats) {
		this.boats = boats;
		this.raceData = raceData;
	}

	@Override
	public void drawMapLayer(Graphics2D g, MTMapCanvas mapCanvas) {
		List<ControlPoint> controlPoints = raceData.getCurrentRoute(null);
		ResultItemBoatCompetitor leader = boats.getLeader();
		if (leader == null)
			return;
		if (leader.getCompetitor().getCurrentGPS() == null)
			return;
		// A negative index means nothing passed yet; the leg also needs a following point.
		int cpId = leader.getLatestPassedControlPointIndex();
		if (cpId < 0)
			return;
		if (cpId + 1 >= controlPoints.size())
			return;
		ControlPoint fromCp = controlPoints.get(cpId);
		ControlPoint toCp = controlPoints.get(cpId+1);
		
		IMapProj proj = mapCanvas.getMapProj();
		
		// Mark positions are taken at the canvas time, so moving marks follow the displayed
		// moment.
		Point2D fromGeo = fromCp.getGeoPos(new Date(mapCanvas.getTimevalms()));
		Point2D toGeo = toCp.getGeoPos(new Date(mapCanvas.getTimevalms()));
		
		Point2D fromXy = proj.geoToProj(IMapProj.toRadians(fromGeo));
		Point2D toXy = proj.geoToProj(IMapProj.toRadians(toGeo));
		
		double legDist = toXy.distance(fromXy);
		// Fraction of the leg already covered, e.g. legDist 1000 and 250 to go gives 0.75; values
		// at or outside 0 and 1 skip drawing.
		double completions = 1.0-leader.getDistToNextCP() / legDist;
		if (0 >= completions || completions >= 1)
			return;

		// Leader's position projected onto the current leg
		Point2D point = new Point2D.Double(
				(1-completions) * fromXy.getX() + completions * toXy.getX(),
				(1-completions) * fromXy.getY() + completions * toXy.getY());
		
		// Perpendicular to the rest of the leg, and as long as the remaining distance, so with
		// length 1 each line end sits that far to either side.
		Point2D norm = new Point2D.Double(
				toXy.getY() - point.getY(),
				-(toXy.getX() - point.getX()));
		
		double length = 1;
		
		Point2D w1a = new Point2D.Double(point.getX()-length*norm.getX(), point.getY()-length*norm.getY());
		Point2D w1b = new Point2D.Double(point.getX()+length*norm.getX(), point.getY()+length*norm.getY());
		
		AffineTransform toViewTransform = mapCanvas.getProjToViewTransform();
		Point2D.Double w1aView = new Point2D.Double();
		Point2D.Double w1bView = new Point2D.Double();
		toViewTransform.transform(w1a, w1aView);
		toViewTransform.transform(w1b, w1bView);
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.setPaint(new Color(128, 128, 128, 128));
		g.draw(new Line2D.Double(w1aView, w1bView));
		
		Point2D.Double pointView = new Point2D.Double();
		Point2D.Double toView = new Point2D.Double();
		Point2D.Double fromView = new Point2D.Double();
		toViewTransform.transform(point, pointView);
		toViewTransform.transform(fromXy, fromView);
		toViewTransform.transform(toXy, toView);
		
		// Angles are negated to turn y-down view coordinates into the counterclockwise degrees
		// Arc2D expects; aStart points from the next mark back toward the leg start.
		double aStart = -Math.atan2(-(toView.y-fromView.y), -(toView.x-fromView.x));
		double aLeft  = -Math.atan2(-(toView.y-w1aView.y), -(toView.x-w1aView.x));
		double aRight = -Math.atan2(-(toView.y-w1bView.y), -(toView.x-w1bView.x));
		// Unwraps the angles so aStart minus each side angle stays within pi.
		if (aStart-aLeft > Math.PI)
			aLeft -= 2*Math.PI;
		if (aStart-aRight > Math.PI)
			aRight -= 2*Math.PI;
		double dx = w1aView.x-toView.x;
		double dy = w1aView.y-toView.y;
		// r reaches the line ends; e.g. when the ends lie 45 degrees off the leg, rotDeg is 45 and
		// each arc ends 90 degrees from the leg direction.
		double r = Math.sqrt(dx*dx+dy*dy);
		double rotDeg = 90-Math.abs(aStart-aLeft)/Math.PI*180;
		Shape arcLeft = new Arc2D.Double(toView.x-r, toView.y-r, r*2, r*2, aLeft / Math.PI * 180, -rotDeg, Arc2D.OPEN);
		Shape arcRight = new Arc2D.Double(toView.x-r, toView.y-r, r*2, r*2, aRight / Math.PI * 180, rotDeg, Arc2D.OPEN);

		g.draw(arcLeft);
		g.draw(arcRight);
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public int getZOrder() {
		return zOrder;
	}

	@Override
	public boolean isStatic() {
		return false;
	}

}
