package com.cydanex.client.data;

import com.cydanex.map.IMapProj;
import com.cydanex.utils.Pair;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The result row of one boat: race progress at a time, and the handicap figures that the result
 * list works out. Distances are projected metres; leg i runs from route point i to i + 1.
 */
public class ResultItemBoatCompetitor implements IResultItem {
	private final Competitor competitor;
	private final ClientEventRaceData raceData;
	private StartTimeType startTimeType = StartTimeType.Race;
	private List<ControlPoint> route = new ArrayList<ControlPoint>();
	private Vector<Pair<ControlPoint, Date>> marksPassed;

	private int latestPassedIndex = -1;
	private double[] legDists = new double[0];
	private double distToNextCP = Double.NaN;
	private double distToFinish = Double.NaN;
	private double distFromStart = Double.NaN;
	private double distBehind = Double.NaN;
	private double speed = Double.NaN;
	private Date startTime;
	private Date finishTime;
	private double courseTimeHandicap = Double.NaN;
	private double distBehindHandicap = Double.NaN;
	private int standingNo = Integer.MAX_VALUE;
	private boolean showStandingNo = true;

	/** The class's result list is not needed by the item itself. */
	public ResultItemBoatCompetitor(Competitor competitor, IResultList resultList, ClientEventRaceData raceData) {
		this.competitor = competitor;
		this.raceData = raceData;
	}

	public Competitor getCompetitor() {
		return competitor;
	}

	/** With Race, the timer's race start, when known, is this boat's start. */
	public void SetStartTimeType(StartTimeType startTimeType) {
		this.startTimeType = startTimeType;
	}

	/** A new route, from start to finish. */
	public synchronized void routeChanged(List<ControlPoint> route) {
		this.route = new ArrayList<ControlPoint>(route);
	}

	/** Marks passed, in order, with their times; null if none were received. */
	public synchronized Vector<Pair<ControlPoint, Date>> getMarksPassed() {
		return marksPassed;
	}

	public synchronized void setMarksPassed(List<Pair<ControlPoint, Date>> marks) {
		marksPassed = new Vector<Pair<ControlPoint, Date>>(marks);
	}

	/** Recomputes the position, passed marks, distances, start and finish for that time (ms). */
	public synchronized void calcKeyNumbers(int timeType, long time, boolean cbNumbers, double celsius) {
		GPSPos pos = competitor.getCurrentGPS(time);
		speed = pos == null ? Double.NaN : pos.speed;
		int passed = 0;
		if (marksPassed != null)
			while (passed < marksPassed.size() && passed < route.size()
					&& !marksPassed.get(passed).getSecond().after(new Date(time)))
				passed++;
		latestPassedIndex = passed - 1;

		long raceStart = raceData.mtTimer.getRaceStartTime();
		if (startTimeType == StartTimeType.Race && raceStart != 0)
			startTime = new Date(raceStart);
		else
			startTime = passed > 0 ? marksPassed.get(0).getSecond() : null;
		finishTime = passed > 0 && passed == route.size() ? marksPassed.get(passed - 1).getSecond() : null;

		Point2D[] points = new Point2D[route.size()];
		for (int i = 0; i < points.length; i++) {
			Point2D geo = route.get(i).getGeoPos(new Date(time));
			points[i] = geo == null ? null : raceData.mapProj.geoToProj(IMapProj.toRadians(geo));
		}
		legDists = new double[Math.max(0, points.length - 1)];
		double courseLength = 0;
		for (int i = 0; i < legDists.length; i++) {
			legDists[i] = points[i] == null || points[i + 1] == null ? Double.NaN : points[i].distance(points[i + 1]);
			courseLength += legDists[i];
		}

		distToNextCP = Double.NaN;
		distToFinish = Double.NaN;
		if (finishTime != null) {
			distToNextCP = 0;
			distToFinish = 0;
		} else if (pos != null && passed < points.length && points[passed] != null) {
			distToNextCP = pos.proj.distance(points[passed]);
			distToFinish = distToNextCP;
			for (int i = passed; i < legDists.length; i++)
				distToFinish += legDists[i];
		}
		distFromStart = passed > 0 ? courseLength - distToFinish : Double.NaN;
	}

	/** Route index of the last mark passed; -1 if none. */
	public int getLatestPassedControlPointIndex() {
		return latestPassedIndex;
	}

	public double getDistToNextCP() {
		return distToNextCP;
	}

	/** Length of leg i; NaN if unknown. */
	public double getLegDist(int leg) {
		return leg >= 0 && leg < legDists.length ? legDists[leg] : Double.NaN;
	}

	/** NaN if unknown. */
	public double getDistToFinish() {
		return distToFinish;
	}

	/** Distance sailed along the course; NaN before the start or when unknown. */
	public double getDistFromStart() {
		return distFromStart;
	}

	/** Knots; NaN without a position. */
	public double getSpeed() {
		return speed;
	}

	public double getDistBehind() {
		return distBehind;
	}

	public void setDistBehind(double distBehind) {
		this.distBehind = distBehind;
	}

	/** Null if unknown. */
	public Date getStartTime() {
		return startTime;
	}

	/** Null if not finished. */
	public Date getFinishTime() {
		return finishTime;
	}

	/** Corrected time in ms. */
	public double getCourseTimeHandicap() {
		return courseTimeHandicap;
	}

	public void setCourseTimeHandicap(double courseTimeHandicap) {
		this.courseTimeHandicap = courseTimeHandicap;
	}

	/** NaN when unset. */
	public double getDistBehindHandicap() {
		return distBehindHandicap;
	}

	public void setDistBehindHandicap(double distBehindHandicap) {
		this.distBehindHandicap = distBehindHandicap;
	}

	public int getStandingNo() {
		return standingNo;
	}

	public void setStandingNo(int standingNo) {
		this.standingNo = standingNo;
	}

	public boolean isShowStandingNo() {
		return showStandingNo;
	}

	public void setShowStandingNo(boolean show) {
		showStandingNo = show;
	}

	/** The leader first: finished boats by finish time, then by distance to finish, unknown last. */
	public int compareTo(IResultItem other) {
		int c = compareToCanEqual((ResultItemBoatCompetitor) other);
		return c != 0 ? c : competitor.compareTo(other.getCompetitor());
	}

	/** The natural order without a tie-break, so tied boats compare equal. */
	public int compareToCanEqual(ResultItemBoatCompetitor other) {
		if (finishTime != null || other.finishTime != null) {
			if (finishTime == null)
				return 1;
			if (other.finishTime == null)
				return -1;
			return finishTime.compareTo(other.finishTime);
		}
		return Double.compare(distToFinish, other.distToFinish);
	}
}
