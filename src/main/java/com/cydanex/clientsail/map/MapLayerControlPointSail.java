package com.cydanex.clientsail.map;

import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.ControlPoint;
import com.cydanex.client.data.ControlPointVariable;
import com.cydanex.client.data.ControlPointVariableDouble;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.ResultItemBoatCompetitor;
import com.cydanex.client.gui.IProgressDataGetter;
import com.cydanex.client.gui.ITimeUpdateListener;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.client.map.MarkerControlPointDoubleSail;
import com.cydanex.clientsail.data.BoatRaceData;
import com.cydanex.map.IMapProj;
import com.cydanex.utils.TimeUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Date;
import java.util.List;

public class MapLayerControlPointSail implements ITimeUpdateListener, IMapLayer {
	private boolean visible = true;

	private int zOrder = 80;
	
	private BoatRaceData raceData;
	private MarkerControlPointDoubleSail marker;
	
	private long time;

	private long lastRotationTime = 0;
	
	/**
	 * If true, then map rotation and the visible area are adjusted automatically by this layer
	 * while the canvas is in auto-produce mode.
	 */
	private boolean controlRotationAndAutoProduce = false;

	public boolean isControlRotationAndAutoProduce() {
		return controlRotationAndAutoProduce;
	}

	public void setControlRotationAndAutoProduce(boolean controlRotationAndAutoProduce) {
		this.controlRotationAndAutoProduce = controlRotationAndAutoProduce;
	}

	private ProgressState progresState = ProgressState.Start;
	
	public ProgressState getProgresState() {
		return progresState;
	}
	
	public void setProgresState(ProgressState progresState) {
		this.progresState = progresState;
	}
	
	//Start: start line and beginning of the first leg visible; WholeLeg: the current leg visible;
	//MarkZoom: zoomed to a mark; NotSet: no view has been set yet
	private enum ProgressState {Start, WholeLeg, MarkZoom, NotSet};
	
	//--- operation variables, they cannot be modified by the developer
	private int latestPassedIndex=-1;
	private int previousPassedIndex=-1;
	private int	markIndex=0; //points the mark, which should be currently visible
	private int previousMarkIndex=-1; //mark index in previous step

    //--- parameters of control
	private double startLineShowOfLeg=0.25; //of leg, how much part of leg to show when starting the race
	private double sideOfStartLine=0.3; //part of start line length to extend the view at both sides
	private double startSwitch=0.8; //part of leg to mark below which the whole leg is shown
	private double wholeLegBehindMarks=0.15; //of leg, how much to show behind marks when showing whole leg
	private double markSwitch=0.13; //how much closer to mark we need to be to do zoom in to mark
	private double markZoomBehindMarks=0.1; //of leg, how much part of leg behind mark to show when zoom-in to mark
	private double markZoomInFrontOfMarks=0.2; //of leg, how much part of leg in front of mark to show when zoom-in to mark
	
	//--- operation variables, they cannot be modified by the developer
	private ProgressState previousProgresState=ProgressState.NotSet; //progres state in previous step
	private long lastUpdateTime=0; //time of the last automatic update of view; in milliseconds
	private double previousMapRotation=0;// map rotation at the last update of view
	private int previousWidth=0; //previous width of the map
	private int previousHeight=0; //previous heights of the map

	private IProgressDataGetter progressDataGetter;
	
	private boolean yellowHighlight = false;
	private int fontSize = 12;
	private int labelOffset = 7;

	public MapLayerControlPointSail(BoatRaceData raceData, MarkerControlPointDoubleSail marker, IProgressDataGetter progressDataGetter, boolean yellowHighlight, int fontSize, int labelOffset) {
		this.raceData = raceData;
		this.marker = marker;
		this.progressDataGetter = progressDataGetter;
		this.yellowHighlight = yellowHighlight;
		this.fontSize = fontSize;
		this.labelOffset = labelOffset;
	}
	
	public MapLayerControlPointSail(BoatRaceData raceData, MarkerControlPointDoubleSail marker, IProgressDataGetter progressDataGetter) {
		this.raceData = raceData;
		this.marker = marker;
		this.progressDataGetter = progressDataGetter;
	}

	
	@Override
	public void drawMapLayer(Graphics2D gr, MTMapCanvas canvas) {
		List<ControlPoint> currentRoute = raceData.getCurrentRoute(new Date(time));
		
		// emulation of non-constantly rotated map
		if (isControlRotationAndAutoProduce() && canvas.isAutoProduce() && TimeUtils.getUTCTime() - lastRotationTime > 10000) {
			//rotate the map to the main course direction at most every 10 seconds
			double mainDirection = raceData.getMainDirection();
			canvas.setMapRotation(-mainDirection);
			//only if valid we can remember time of rotation; else we would never reset to newest valid value
			if (mainDirection > -999) lastRotationTime = TimeUtils.getUTCTime();
			else lastRotationTime = 0;
		}

		
		if (isControlRotationAndAutoProduce() && canvas.isAutoProduce() && !currentRoute.isEmpty()) { //only if auto-production of view enabled and there is a route
			//determine the best visible area

			ResultItemBoatCompetitor resultItemBoatCompetitor = (ResultItemBoatCompetitor) raceData.getClientEventRaceData().eventClassesMap.values().iterator().next().getResultList().getResults().get(0);
			// The leader is taken as the first result of the first event class, so both the class
			// map and its result list must be non-empty whenever auto-production runs.
			latestPassedIndex=resultItemBoatCompetitor.getLatestPassedControlPointIndex();

			//-------- calculate progress state -------------
			if (latestPassedIndex==-1) { //starting - haven't passed a single mark
				setProgresState(ProgressState.Start);
			} //end of starting (haven't passed single mark)
			else { //at least one mark passed
					if (latestPassedIndex==0) {
						//we must be between start (exclusively) and first mark (exclusively)
						double partToNextMark=(resultItemBoatCompetitor.getDistToNextCP()/resultItemBoatCompetitor.getLegDist(0));
						// On the first leg the zoom-to-mark threshold is a fixed 0.20 rather than
						// markSwitch. Below startSwitch (0.8) the whole leg is shown, and above it
						// the start view is kept.
						if (partToNextMark<(0+0.20)) { //close to the first mark
							setProgresState(ProgressState.MarkZoom);
							markIndex=latestPassedIndex+1; //one beyond the one passed
						} //end of mark show
						else if (partToNextMark<startSwitch) { //show the whole leg
							setProgresState(ProgressState.WholeLeg);
						}//end of whole leg
						else {//show part of the leg near start
							setProgresState(ProgressState.Start);
						}
					} //end if at the beginning
					else { //if not on the way from start (exclusive) to first mark 
						double partToNextMark=(resultItemBoatCompetitor.getDistToNextCP()/resultItemBoatCompetitor.getLegDist(latestPassedIndex));
						// With the default markSwitch of 0.13: below 0.13 the view zooms to the
						// next mark, from 0.13 up to 0.87 it shows the whole leg, and from 0.87 up
						// it zooms back to the mark just passed.
						if (partToNextMark<markSwitch) { //very close to the mark
							setProgresState(ProgressState.MarkZoom);
							markIndex=latestPassedIndex+1; //one beyond the one passed
							// Clamps the index so it never points past the last control point once
							// the final mark has been passed.
							if (markIndex>=raceData.getCurrentRoute(new Date(time)).size()) markIndex=raceData.getCurrentRoute(new Date(time)).size()-1; //keep within the route
						} //end of mark show
						else
							if (partToNextMark<(1-markSwitch)) { //show the whole leg
								setProgresState(ProgressState.WholeLeg);
							} //end of whole leg
							else { //still close to the mark just passed; zoom to it
								setProgresState(ProgressState.MarkZoom);
								// latestPassedIndex is at least 1 in this branch, so markIndex-1
								// stays a valid index in the MarkZoom drawing.
								markIndex=latestPassedIndex;
							}
					} //end of to next mark
			} //end of at least one item passed (else branch)

			//-------- end of calculate progress state -------------

			//-------- show the area if some change -------------
			//if changed state; or passed index changed (in WholeLeg mode) or changed mark (mode MarkZoom) or was too old
			//or the map rotation or size changed
			if (getProgresState()!=previousProgresState ||
			 (latestPassedIndex!=previousPassedIndex && getProgresState()==ProgressState.WholeLeg) ||
			 (markIndex!=previousMarkIndex && getProgresState()==ProgressState.MarkZoom) ||
			 (getProgresState()==ProgressState.Start && (new Date().getTime()-lastUpdateTime>30*1000)) ||
			 canvas.getMapRotation()!=previousMapRotation || previousHeight!=canvas.getHeight() ||
			 previousWidth!=canvas.getWidth()
			 ) {
				// When adherent is true, the canvas is asked to keep the requested area exactly
				// instead of adjusting it smoothly. This is forced on first use, on a resize, on a
				// rotation change and on the periodic start refresh.
				boolean adherent=false;
				//force the view on first run or when the map size changed
				if (previousProgresState==ProgressState.NotSet) adherent=true;
				if (previousHeight!=canvas.getHeight()) adherent=true;
				if (previousWidth!=canvas.getWidth()) adherent=true;
				//if map rotation changed then stick to the requested zoom level
				if (previousMapRotation!=canvas.getMapRotation())adherent=true;
				//periodic refresh at start
				if (getProgresState()==ProgressState.Start && (new Date().getTime()-lastUpdateTime>30*1000)) adherent=true;
				// The start view needs at least two control points on the route, because it reads
				// the first mark at index 1.
				if (getProgresState()==ProgressState.Start) {
					Point2D startCP=raceData.getCurrentRoute(new Date(time)).get(0).getGeoPos(new Date(time));

					if (raceData.getCurrentRoute(new Date(time)).get(0) instanceof ControlPointVariableDouble) {

						ControlPointVariableDouble artificialCP=(ControlPointVariableDouble)raceData.getCurrentRoute(new Date(time)).get(0);
						// A two-ended start line is drawn only when both end boats have a position
						// at the current time. Otherwise no area is set this round, although the
						// previous-state fields below are still updated.
						if (artificialCP.getComp1().getGPS(time)!=null &&
								artificialCP.getComp2().getGPS(time)!=null) { //only when both ends of the start line have a position

							Point2D startCP1=artificialCP.getComp1().getGPS(time).geo;
							Point2D startCP2=artificialCP.getComp2().getGPS(time).geo;

							//radians needed; project to map coordinates
							startCP1=canvas.getMapProj().geoToProj(IMapProj.toRadians(startCP1));
							startCP2=canvas.getMapProj().geoToProj(IMapProj.toRadians(startCP2));

							//extend both ends of the start line along the line
							double angle=0;
							// atan2(dx, dy) measures the angle from the y axis, so sin gives the x
							// offset and cos gives the y offset. Offsetting by this angle moves
							// CP1 further away from CP2.
							double dx1=startCP1.getX()-startCP2.getX();
							double dy1=startCP1.getY()-startCP2.getY();
							// Coincident points would give an undefined direction, so the angle
							// falls back to 0 and the moves collapse to zero length.
							if (dx1==0 && dy1==0) angle=0; else angle=Math.atan2(dx1, dy1);
							// Each end is pushed outward by sideOfStartLine times the line length.
							// For example, a 100-unit line with 0.3 gains 30 units beyond each
							// end.
							double moveUnit=Math.sqrt(Math.pow(dx1, 2)+Math.pow(dy1, 2))*this.sideOfStartLine;
							double dxToLeft=moveUnit*Math.sin(angle),dyToLeft=moveUnit*Math.cos(angle);
							//move the first end outwards
							Point2D rotatedCP1=new Point2D.Double(startCP1.getX()+dxToLeft,startCP1.getY()+dyToLeft);
							//move in the opposite direction for the other end
							dxToLeft=moveUnit*Math.sin(angle+Math.PI);
							dyToLeft=moveUnit*Math.cos(angle+Math.PI);
							Point2D rotatedCP2=new Point2D.Double(startCP2.getX()+dxToLeft,startCP2.getY()+dyToLeft);

							//below is the code which adds the leg seen from the start

							Point2D meetingPoint=raceData.getCurrentRoute(new Date(time)).get(1).getGeoPos(new Date(time));
							//radians needed
							Point2D startCP3Radian=canvas.getMapProj().geoToProj(IMapProj.toRadians(startCP));
							Point2D meetingPointRadian=canvas.getMapProj().geoToProj(IMapProj.toRadians(meetingPoint));
							//move from the start towards the first mark by a part of the leg length
							double angle2=0;
							double dx=startCP3Radian.getX()-meetingPointRadian.getX();
							double dy=startCP3Radian.getY()-meetingPointRadian.getY();
							if (dx==0 && dy==0) angle2=0; else angle2=Math.atan2(dx, dy);
							// The view reaches from the start toward the first mark by
							// startLineShowOfLeg of the distance. For example, a 1000-unit leg at
							// 0.25 adds a point 250 units toward the mark; angle2+PI reverses the
							// start-to-mark offset.
							double moveUnit2=Math.sqrt(Math.pow(dx, 2)+Math.pow(dy, 2))*this.startLineShowOfLeg;
							dxToLeft=moveUnit2*Math.sin(angle2+Math.PI);
							dyToLeft=moveUnit2*Math.cos(angle2+Math.PI);
							Point2D.Double startPointRotated=new Point2D.Double(startCP3Radian.getX()+dxToLeft,startCP3Radian.getY()+dyToLeft);
							// The centre is given in geographic degrees, while the bounding points
							// are in projected coordinates.
							canvas.setVisibleArea(startCP, new Point2D[] {rotatedCP1,rotatedCP2,startPointRotated}, adherent);
						}

					}
					else {
						//below is the code which adds the leg seen from the start
						Point2D meetingPoint=raceData.getCurrentRoute(new Date(time)).get(1).getGeoPos(new Date(time));
						//radians needed
						Point2D startCP3Radian=canvas.getMapProj().geoToProj(IMapProj.toRadians(startCP));
						Point2D meetingPointRadian=canvas.getMapProj().geoToProj(IMapProj.toRadians(meetingPoint));
						//move from the start towards the first mark by a part of the leg length
						double angle2=0;
						double dx=startCP3Radian.getX()-meetingPointRadian.getX();
						double dy=startCP3Radian.getY()-meetingPointRadian.getY();
						if (dx==0 && dy==0) angle2=0; else angle2=Math.atan2(dx, dy);
						double moveUnit2=Math.sqrt(Math.pow(dx, 2)+Math.pow(dy, 2))*this.startLineShowOfLeg;
						double dxToLeft=moveUnit2*Math.sin(angle2+Math.PI);
						double dyToLeft=moveUnit2*Math.cos(angle2+Math.PI);
						Point2D.Double startPointRotated=new Point2D.Double(startCP3Radian.getX()+dxToLeft,startCP3Radian.getY()+dyToLeft);
						
						// For a single-point start, the width comes from two points set
						// perpendicular to the leg, at the same 0.25-leg distance on either side
						// of the start.
						//rotate by angle of pi/2 and -pi/2
						double dxToLeft1=moveUnit2*Math.sin(angle2+Math.PI+Math.PI/2),dyToLeft1=moveUnit2*Math.cos(angle2+Math.PI+Math.PI/2);
						Point2D rotatedCP1=new Point2D.Double(startCP3Radian.getX()+dxToLeft1,startCP3Radian.getY()+dyToLeft1);
						double dxToLeft2=moveUnit2*Math.sin(angle2+Math.PI-Math.PI/2),dyToLeft2=moveUnit2*Math.cos(angle2+Math.PI-Math.PI/2);
						Point2D rotatedCP2=new Point2D.Double(startCP3Radian.getX()+dxToLeft2,startCP3Radian.getY()+dyToLeft2);

						canvas.setVisibleArea(startCP, new Point2D[] {startPointRotated,rotatedCP1,rotatedCP2}, adherent);
					}
				}
				if (getProgresState()==ProgressState.WholeLeg) {
					// This needs a control point at latestPassedIndex+1. The index is not clamped
					// here, so the WholeLeg state relies on the leader not having passed the final
					// mark.
					Point2D p1=raceData.getCurrentRoute(new Date(time)).get(latestPassedIndex).getGeoPos(new Date(time));
					Point2D p2=raceData.getCurrentRoute(new Date(time)).get(latestPassedIndex+1).getGeoPos(new Date(time));
					// The centre is the plain average of the two marks in degrees, which is
					// adequate over a single leg.
					Point2D.Double meetingPoint=new Point2D.Double((p1.getX()+p2.getX())/2,(p1.getY()+p2.getY())/2);
					//radians needed
					Point2D p1R=canvas.getMapProj().geoToProj(IMapProj.toRadians(p1));
					Point2D p2R=canvas.getMapProj().geoToProj(IMapProj.toRadians(p2));
					//extend the leg beyond both marks
					double angle=0;
					double dx=p1R.getX()-p2R.getX();
					double dy=p1R.getY()-p2R.getY();
					if (dx==0 && dy==0) angle=0; else angle=Math.atan2(dx, dy);
					// Both marks are pushed outward along the leg by wholeLegBehindMarks of its
					// length. For example, a 1000-unit leg at 0.15 adds 150 units beyond each
					// mark.
					double moveUnit=Math.sqrt(Math.pow(dx, 2)+Math.pow(dy, 2))*this.wholeLegBehindMarks;
					double dxToLeft=moveUnit*Math.sin(angle),dyToLeft=moveUnit*Math.cos(angle);
					//move by angle
					Point2D.Double mark1Rotated=new Point2D.Double(p1R.getX()+dxToLeft,p1R.getY()+dyToLeft);
					//move in other direction
					dxToLeft=moveUnit*Math.sin(angle+Math.PI);
					dyToLeft=moveUnit*Math.cos(angle+Math.PI);
						Point2D.Double mark2Rotated=new Point2D.Double(p2R.getX()+dxToLeft,p2R.getY()+dyToLeft);
						canvas.setVisibleArea(meetingPoint, new Point2D[] {mark1Rotated,mark2Rotated}, adherent);
				} //end of whole leg
				if (getProgresState()==ProgressState.MarkZoom) {
					// markIndex is always at least 1 in MarkZoom, since it is either
					// latestPassedIndex+1 or a latestPassedIndex that is at least 1.
					Point2D p1=raceData.getCurrentRoute(new Date(time)).get(markIndex-1).getGeoPos(new Date(time));
					Point2D p2=raceData.getCurrentRoute(new Date(time)).get(markIndex).getGeoPos(new Date(time));
					//radians needed
					Point2D p1R=canvas.getMapProj().geoToProj(IMapProj.toRadians(p1));
					Point2D p2R=canvas.getMapProj().geoToProj(IMapProj.toRadians(p2));
					//---------------- 1. In front of mark ------------------
					double angle=0;
					double dx=p1R.getX()-p2R.getX();
					double dy=p1R.getY()-p2R.getY();
					if (dx==0 && dy==0) angle=0; else angle=Math.atan2(dx, dy);
					// Both framing points are placed around the mark p2. One lies
					// markZoomInFrontOfMarks of the leg (default 0.2) toward p1, and the other
					// lies markZoomBehindMarks of the leg (default 0.1) beyond p2. On a 1000-unit
					// leg these are 200 and 100 units.
					double moveUnit=Math.sqrt(Math.pow(dx, 2)+Math.pow(dy, 2))*this.markZoomInFrontOfMarks; //to move in front of mark
					double dxToLeft=moveUnit*Math.sin(angle),dyToLeft=moveUnit*Math.cos(angle);
					
					//move by angle
					Point2D.Double mark2Rotated=new Point2D.Double(p2R.getX()+dxToLeft,p2R.getY()+dyToLeft);
					//---------------- 2. Behind of the mark ------------------
					//move in other direction
					double moveUnitBehind=Math.sqrt(Math.pow(dx, 2)+Math.pow(dy, 2))*this.markZoomBehindMarks; //to move behind the mark
					double dxBehindLeft=moveUnitBehind*Math.sin(angle+Math.PI),dyBehindLeft=moveUnitBehind*Math.cos(angle+Math.PI);
						Point2D.Double mark1Rotated=new Point2D.Double(p2R.getX()+dxBehindLeft,p2R.getY()+dyBehindLeft);
						
						// The centre is the projected midpoint of the two framing points,
						// converted back to geographic radians and then to degrees for
						// setVisibleArea.
						Point2D geoPos=canvas.getMapProj().projToGeo(new Point2D.Double((mark2Rotated.getX()+mark1Rotated.getX())/2,
								(mark2Rotated.getY()+mark1Rotated.getY())/2));
						canvas.setVisibleArea(IMapProj.toDegrees(geoPos), new Point2D[] {mark2Rotated,mark1Rotated}, adherent);
				} //end of mark zoom

				// These snapshots feed the change test above, so the view is recomputed only when
				// the state, index, mark, rotation or size changes, or when the 30-second start
				// refresh comes due.
				previousProgresState=getProgresState();
				previousPassedIndex=latestPassedIndex;
				previousMarkIndex=markIndex;
				previousMapRotation=canvas.getMapRotation();
				
				this.lastUpdateTime=new Date().getTime();
				previousHeight=canvas.getHeight();
				previousWidth=canvas.getWidth();
			} //end of if to do the view adjustment this time
		} //end of if to do auto-production of view
		else { //reset into unknown if we don't use auto-production and come back to this when used
			// Resetting to NotSet makes the first frame after auto-production is re-enabled always
			// set a view with adherent true.
			previousProgresState=ProgressState.NotSet; 
		}


		// With no route, the view is left as it is and no marker is drawn.
		if (currentRoute.isEmpty()) return;
		
		int previousCPIdx = 0;
		int nextCPIdx = 0;

		//find the last control point already passed at the current time
		List<ControlPoint> rd = progressDataGetter.getCurrentRoute(new Date(time));
		// Counts the leading marks whose first pass time is at or before the current time. For
		// example, if marks 0 and 1 are passed but mark 2 is not, the loop stops at 2, previous
		// becomes 1 and next becomes 2.
		for (previousCPIdx = 0; previousCPIdx < rd.size(); previousCPIdx++) {
			if(progressDataGetter.getMarkPassInfoList(previousCPIdx).size() == 0)
				break;
			if(progressDataGetter.getMarkPassInfoList(previousCPIdx).get(0).getPassTime() == null)
				break;
			if(progressDataGetter.getMarkPassInfoList(previousCPIdx).get(0).getPassTime().getTime() <= time)
				continue;
			else
				break;
		}
		previousCPIdx--;
		// Before any mark is passed, the start counts as the current mark.
		if(previousCPIdx < 0)
			previousCPIdx = 0;
		nextCPIdx = previousCPIdx+1;
		// On the last mark there is no next one, so next equals previous and the same mark is
		// flagged as both current and next.
		if(nextCPIdx == rd.size())
			nextCPIdx = previousCPIdx;
		
		ControlPoint cpPrevious = rd.get(previousCPIdx);
		ControlPoint cpNext = rd.get(nextCPIdx);
		
		for (ControlPoint cp: currentRoute) {
			if (cp instanceof ControlPointVariableDouble) {
				ControlPointVariableDouble cpv = (ControlPointVariableDouble) cp;
				// The same marker object is reused for every control point, so both ends and both
				// flags must be set again before each drawMarker call.
				marker.setComp1(cpv.getComp1());
				marker.setComp2(cpv.getComp2());
				if(cp.equals(cpNext))
					marker.setIsNextMark(true);
				else
					marker.setIsNextMark(false);
				if(cp.equals(cpPrevious))
					marker.setIsCurrentMark(true);
				else
					marker.setIsCurrentMark(false);

				marker.drawMarker(null, gr, canvas);

				if(cpv.getShortName() != null) {

					//label drawn above each of the two mark ends
					Competitor c1 = cpv.getComp1();
					Competitor c2 = cpv.getComp2();
					
					GPSPos 		gpsPos 	= c1.getCurrentGPS();
					GPSPos 		gpsPos1 = c2.getCurrentGPS();

					Point2D.Double	p2d 	= new Point2D.Double();

					AffineTransform a2t = canvas.getProjToViewTransform();
					
					gr.setPaint(Color.RED);
					if(yellowHighlight)
						gr.setColor(Color.yellow);
					
					Font font = new Font("Arial", Font.BOLD, fontSize);
					gr.setFont(font);

					
					double mpp = canvas.getViewMetersPerPixel();

					double circleRadiusMeters = marker.getCirleRadiusMeters();
					// Keeps the label at least 4 pixels plus the offset above the mark, even when
					// the circle is tiny at the current zoom.
					double circleRadiusPixels = Math.max(circleRadiusMeters / mpp, 4);
					
					double dCirleRx = circleRadiusPixels + labelOffset;
					
					// Subtracting half the text width centres the label horizontally over each
					// end.
					int tw = gr.getFontMetrics().stringWidth(cpv.getShortName());
					
					if(gpsPos != null) {
						a2t.transform(gpsPos.proj, p2d);
						// The label is drawn only when the marker has a positive circle radius.
						if(circleRadiusMeters > 0 || circleRadiusMeters > mpp * 10) {
							gr.drawString(cpv.getShortName(), (int) (p2d.x-tw/2), (int)(p2d.y - dCirleRx));
						}
					}
					if(gpsPos1 != null) {
						a2t.transform(gpsPos1.proj, p2d);
						if(circleRadiusMeters > 0 || circleRadiusMeters > mpp * 10) {
							gr.drawString(cpv.getShortName(), (int) (p2d.x-tw/2), (int)(p2d.y - dCirleRx));
						}
					}
				}
			}
			if (cp instanceof ControlPointVariable) {
				ControlPointVariable cpv = (ControlPointVariable) cp;
				marker.setComp1(cpv.getComp());
				marker.setComp2(null);
				if(cp.equals(cpNext))
					marker.setIsNextMark(true);
				else
					marker.setIsNextMark(false);
				if(cp.equals(cpPrevious))
					marker.setIsCurrentMark(true);
				else
					marker.setIsCurrentMark(false);
				marker.drawMarker(null, gr, canvas);

				if(cpv.getShortName() != null) {
					//label drawn above the mark
					Competitor c1 = cpv.getComp();
					
					GPSPos 		gpsPos 	= c1.getCurrentGPS();

					// A mark without a current position gets no label; continue moves straight to
					// the next control point.
					if(gpsPos == null)
						continue;
					
					Point2D.Double	p2d 	= new Point2D.Double();

					AffineTransform a2t = canvas.getProjToViewTransform();
					a2t.transform(gpsPos.proj, p2d);
					
					gr.setPaint(Color.RED);
					if(yellowHighlight)
						gr.setColor(Color.yellow);					
					
					Font font = new Font("Arial", Font.BOLD, fontSize);
					gr.setFont(font);

					
					double mpp = canvas.getViewMetersPerPixel();

					double circleRadiusMeters = marker.getCirleRadiusMeters();
					double circleRadiusPixels = Math.max(circleRadiusMeters / mpp, 4);
					
					// The single-point label uses a fixed 7-pixel gap instead of labelOffset.
					double dCirleRx = circleRadiusPixels + 7;
					
					int tw = gr.getFontMetrics().stringWidth(cpv.getShortName());
					
					if(circleRadiusMeters > 0 || circleRadiusMeters > mpp * 10) {
						gr.drawString(cpv.getShortName(), (int) (p2d.x-tw/2), (int)(p2d.y - dCirleRx));
					}
				}
			}
		}
	}

	@Override
	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	@Override
	public int getZOrder() {
		return zOrder;
	}
	
	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean b) {
		visible = b;
	}

	@Override
	public void timeChanged(int timeIndex, long time) {
		// Only the time is stored here; both the view and the marks are recomputed from it on the
		// next drawMapLayer call.
		this.time = time;
	}
	
	public boolean isStatic() {
		return false;
	}

	@Override
	public void readParams(ClientParameters params) {
		//for view adjustment
		if (params.isParameter("APstartLineShowOfLeg")) startLineShowOfLeg=params.getParameterDouble("APstartLineShowOfLeg"); //of leg, how much part of leg to show when starting the race
		if (params.isParameter("APsideOfStartLine")) sideOfStartLine=params.getParameterDouble("APsideOfStartLine"); //part of start line length to extend at both sides
		if (params.isParameter("APstartSwitch")) startSwitch=params.getParameterDouble("APstartSwitch"); //part of leg to mark below which the whole leg is shown
		if (params.isParameter("APwholeLegBehindMarks")) wholeLegBehindMarks=params.getParameterDouble("APwholeLegBehindMarks"); //of leg, how much to show behind marks when showing whole leg
		if (params.isParameter("APmarkSwitch")) markSwitch=params.getParameterDouble("APmarkSwitch"); //how much closer to mark we need to be to do zoom in to mark		
		if (params.isParameter("APmarkZoomBehindMarks")) markZoomBehindMarks=params.getParameterDouble("APmarkZoomBehindMarks"); //of leg, how much part of leg behind mark to show when zoom-in to mark
		if (params.isParameter("APmarkZoomInFrontOfMarks")) markZoomInFrontOfMarks=params.getParameterDouble("APmarkZoomInFrontOfMarks"); //of leg, how much part of leg in front of mark to show when zoom-in to mark
	}

}
