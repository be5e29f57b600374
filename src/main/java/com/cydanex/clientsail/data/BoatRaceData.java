/*
 * Keeps the boat-race state for the client: result rows per competitor, control points, the active
 * route, who passed which mark and in what order, each mark's current position, and leg
 * directions. The constructor builds one result list per event class; parseControlPoints and
 * parseParameterRoute must run next, because the route parser fixes the only route id later
 * accepted. Tracker callbacks (process_route, process_control_point_position,
 * process_marks_passed) feed updateRoute and recalculateMarkPassInfos. Those go on to
 * updateFirstPassTimes, updateGeoPositions and updateLegDirections, in that order. Route-derived
 * state is guarded by synchronized methods, and the timer calls timeChanged to move each control
 * point's tracking competitor.
 */
package com.cydanex.clientsail.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.CompetitorMap;
import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;
import com.cydanex.client.data.ControlPointVariable;
import com.cydanex.client.data.ControlPointVariableDouble;
import com.cydanex.client.data.EventClass;
import com.cydanex.client.data.GPSDataSet;
import com.cydanex.client.data.ResultItemBoatCompetitor;
import com.cydanex.client.data.StartTimeType;
import com.cydanex.client.data.StartType;
import com.cydanex.client.gui.ColumnCompetitorBoatAfter;
import com.cydanex.client.gui.ColumnCompetitorBoatSpeed;
import com.cydanex.client.gui.ColumnCompetitorColorMarker;
import com.cydanex.client.gui.ColumnCompetitorIni;
import com.cydanex.client.gui.ColumnCompetitorName;
import com.cydanex.client.gui.ColumnRowNumber;
import com.cydanex.client.gui.ColumnSettingsReader;
import com.cydanex.client.gui.ITimeUpdateListener;
import com.cydanex.client.gui.TableRowComparator;
import com.cydanex.client.map.Marker;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.map.IMapProj;
import com.cydanex.map.MapProjEqRectM;
import com.cydanex.utils.Pair;
import com.cydanex.utils.TimeUtils;
import com.tractrac.clientmodule.RaceCompetitor;
import com.tractrac.clientmodule.Route;
import com.tractrac.clientmodule.data.ControlPointPositionData;
import com.tractrac.clientmodule.data.MarkPassingsData;
import com.tractrac.clientmodule.data.RouteData;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * Management of boat specific race data.
 */
public class BoatRaceData implements ITimeUpdateListener {
	private static final Logger logger = Logger.getLogger(BoatRaceData.class);
	
	private final ClientEventRaceData eventRaceData;
	/**
	 * Result row of each competitor, keyed by competitor UUID; one map for all event classes, and
	 * the only source for mark-pass rankings.
	 */
	private final Map<UUID, ResultItemBoatCompetitor> competitorResultItems = new HashMap<UUID, ResultItemBoatCompetitor>();
	/**
	 * Filled only by parseControlPoints; routes, positions or passings that name a UUID not in
	 * here are rejected.
	 */
	private final Map<UUID, ControlPoint> controlPointsByUuid = new HashMap<UUID, ControlPoint>();
	/**
	 * Hidden competitors created to carry control point positions; timeChanged moves each of them.
	 */
	private final List<Competitor> competitors = new LinkedList<Competitor>();

	/**
	 * Stays null when the parameter file has no route, which makes updateRoute reject every route.
	 */
	private UUID routeId = null;
	/**
	 * Time stamp of the active route; a route stamped strictly earlier is ignored, an equal stamp
	 * is accepted.
	 */
	private Date routeTime = null;
	/** From the start line to the finish line */
	private List<ControlPoint> routePoints;

	/** The direction of the first leg in radians - 0 is north */
	private double mainDirection = -999;
	/**
	 * One entry per leg (route points minus one), in degrees relative to the first leg; -999 marks
	 * a leg whose direction is unknown.
	 */
	private double[] legDirections;

	/** The mark pass infos for all the sailing route points */
	private ArrayList<Vector<CompetitorMarkPassInfo>> markPassInfos = null;
	
	/**
	 * Indexed like routePoints: earliest passing time of each mark, or null if no one has passed
	 * it.
	 */
	private Date[] firstPassTimes;
	/**
	 * Indexed like routePoints: the last position computed for each mark, used to detect changes.
	 */
	private Point2D[] geoPositions;
	/**
	 * Read once from the parameters; decides whether the first mark passing is replaced by the
	 * race start time.
	 */
	private StartTimeType startTimeType;
	
    /**
     * Builds result lists and result rows only; control points and route come later from the parse
     * methods.
     */
    public BoatRaceData(ClientEventRaceData eventRaceData){
    	this.eventRaceData = eventRaceData;
    	CompetitorMap competitorMap = eventRaceData.getCompetitorMap();
    	// Without any class, a default class is stored under the null key with a fixed UUID so
    	// every competitor can still be listed.
    	if (eventRaceData.eventClassesMap.isEmpty()){
    		eventRaceData.eventClassesMap.put(null, new EventClass("Boats", new UUID(123,456)));
    	}
    	startTimeType = (StartTimeType) eventRaceData.params.getParameterEnum(
    			StartTimeType.class, "StartTimeType", StartTimeType.Race);

    	//Create resultlists (race gui) a vector of square competitor markers and add competitor to the list
    	for (EventClass ec : eventRaceData.eventClassesMap.values()) {
    		// Read anew for each class; when no "Result" column settings exist, the class gets the
    		// built-in column set below.
    		Vector colVector = ColumnSettingsReader.getColumnVector(eventRaceData.params, "Result");
    		if(colVector == null ){
    			
    			// XXX: Move these defaults to a parameter file?
    			colVector = new Vector();
    			colVector.add(new ColumnRowNumber("", 20));
    			colVector.add(new ColumnCompetitorColorMarker(new Marker(), 20));
    			colVector.add(new ColumnCompetitorIni("ini.", 40));
    			colVector.add(new ColumnCompetitorBoatAfter("after", 30));
    			colVector.add(new ColumnCompetitorBoatSpeed("knots", 30));
    			colVector.add(new ColumnCompetitorName("name", 60));
    		}
    		TableRowComparator comp = new TableRowComparator(colVector);
    		ResultListBoat resultList = new ResultListBoat(this, ec.getUUID(), comp, colVector,eventRaceData.mtTimer);
    		resultList.SetStartType((StartType) eventRaceData.params.getParameterEnum(
    				StartType.class, "StartType", StartType.Mass));

			for (Map.Entry<UUID, Competitor> entry : competitorMap.entrySet()) {
				// Competitors with no class get no result row, so their later mark passings are
				// logged and dropped.
				if(entry.getValue().getClassUUID() == null || entry.getValue().getClassUUID().isEmpty()){
					logger.error("Competitor has no class defined: " + entry.getValue().getName()); 
				} else {
	    			// The competitor's class is stored as a string, so it is matched against the
	    			// class UUID's string form.
	    			if(entry.getValue().getClassUUID().equals(ec.getUUID().toString())){
	    				ResultItemBoatCompetitor resultItemBoat = new ResultItemBoatCompetitor(entry.getValue(), resultList,eventRaceData);
	    				resultItemBoat.SetStartTimeType(startTimeType);
	    				competitorResultItems.put(entry.getKey(),resultItemBoat);
	    				ec.addCompetitor(entry.getValue());
	    			}
				}
			}
			// Initialize the result list with the current time
			resultList.timeChanged(0, System.currentTimeMillis());
			// The list is stored in the class and registered with the timer, so it follows later
			// time changes.
			ec.setResultList(resultList);
			eventRaceData.mtTimer.addTimeUpdateListener(ec.getResultList());
    	}
    }
	/**
	 * Returns the live map, not a copy.
	 */
	public final Map<UUID, ResultItemBoatCompetitor> getCompetitorMarksPassedMap(){
		return competitorResultItems;
	}
	
	/**
	 * Called by the timer; it moves only the control-point competitors to the new time, after
	 * resetting each one to the timer's race start time.
	 */
	@Override
	public void timeChanged(int timeType,long timeStamp) {
		for (Competitor comp: competitors) {
			comp.setStartTime(eventRaceData.mtTimer.getRaceStartTime());
			comp.getCurrentGPS(comp.getClockTimeFromTimeVal(timeType, timeStamp));
		}
	}
	
	/**
	 * Each control point is tracked as a competitor with its own filtered GPS data set; adding it
	 * to competitors makes timeChanged update it.
	 */
	private Competitor createCompetitor() {
		GPSDataSet gpw = new GPSDataSet(eventRaceData.mapProj);
		gpw.registerGPSFilter(eventRaceData.simpleFilter);
		Competitor cd = new Competitor();
		cd.setGPSDataSet(gpw);
		cd.setStartTime(eventRaceData.mtTimer.getRaceTime());
		competitors.add(cd);
		return cd;
	}
	
	// ---------------------- Parameter file startup ----------------------

	public void parseControlPoints(ClientParameters params) {
		// Slots 1 to 99 are scanned and gaps are skipped, so numbering need not be contiguous; a
		// slot needs both a UUID and a Name.
		for (int i = 1; i < 100; ++i) {
			String prefix = "ControlPoint" + i;
			
			if (!params.isParameter(prefix + "UUID") || !params.isParameter(prefix + "Name"))
				continue;
			
			UUID uuid = params.getParameterUUID(prefix + "UUID");
			String name = params.getParameter(prefix + "Name");
			String shortName = params.getParameter(prefix + "ShortName");
			// Default short name is the first two characters, e.g. "Pin" gives "Pi" and "A" gives
			// "A".
			if (shortName == null)
				shortName = name.substring(0, Math.min(2, name.length()));
				
			boolean variable = false; 
			// Any value other than "0" makes a two-point control point.
			if (params.isParameter(prefix + "HasTwoPoints") && !params.getParameter(prefix + "HasTwoPoints").equals("0"))
				variable = true;
			
			PositionCompressed pos0 = null;
			PositionCompressed pos1 = null;
			PositionCompressed pos2 = null;
			PositionCompressed pos0ctrl = null;
			PositionCompressed pos1ctrl = null;
			PositionCompressed pos2ctrl = null;

			long pos0time = 0;
			long pos0time1 = 0;
			long pos1time =  0;
			long pos1time1 = 0;
			long pos1time2= 0;
			// Each fixed position is stored at several times from the event start to give the
			// point a track for early race lookups.
			if (params.isParameter(prefix + "Mark1Lat") && params.isParameter(prefix + "Mark1Lon")) {
				double lat = params.getParameterDouble(prefix + "Mark1Lat");
				double lon = params.getParameterDouble(prefix + "Mark1Lon");
				// Spread the positions over a short time interval, to allow early race lookups
				pos0time = eventRaceData.mtTimer.getEventStartTime() ;
				pos0time1 = eventRaceData.mtTimer.getEventStartTime() + 5000;
				pos0 = new PositionCompressed(lon, lat, 0,0,0);
				pos0ctrl = new PositionCompressed(lon, lat, 0,0,0);
				pos2 = new PositionCompressed(lon, lat, 0,0,0);
			}
			// Second point's positions sit at event start, +5 s and +10 s.
			if (params.isParameter(prefix + "Mark2Lat") && params.isParameter(prefix + "Mark2Lon")) {
				double lat2 = params.getParameterDouble(prefix + "Mark2Lat");
				double lon2 = params.getParameterDouble(prefix + "Mark2Lon");
				pos1 = new PositionCompressed(lon2, lat2, 0,0,0);
				pos1ctrl = new PositionCompressed(lon2, lat2, 0,0,0);
				pos2ctrl = new PositionCompressed(lon2, lat2, 0,0,0);
				pos1time = eventRaceData.mtTimer.getEventStartTime() ;
				pos1time1 = eventRaceData.mtTimer.getEventStartTime() + 5000;
				pos1time2 = eventRaceData.mtTimer.getEventStartTime() + 10000;
			}
			
			ControlPoint cp =null;

			// A two-point control point gets one tracking competitor per point; index 0 is Mark1
			// and index 1 is Mark2.
			if (variable) {
				cp = new ControlPointVariableDouble(uuid, name, shortName, createCompetitor(), createCompetitor());
				if (pos0 != null){
					cp.setPosition(0, pos0time, pos0);
					cp.setPosition(0, pos0time1, pos0ctrl);
					cp.setPosition(0, pos0time1, pos2);
				}
				if (pos1 != null){
					cp.setPosition(1, pos1time,pos1);
					cp.setPosition(1, pos1time1,pos1ctrl);
					cp.setPosition(1, pos1time2,pos2ctrl);
				}
			} else {
				cp = new ControlPointVariable(uuid, name, shortName, createCompetitor());
				if (pos0 != null){
					cp.setPosition(0, pos0time, pos0);
					cp.setPosition(0, pos0time1, pos0ctrl);
					cp.setPosition(0, pos1time2, pos2);
				}
			}
			// A repeated UUID replaces the earlier control point.
			controlPointsByUuid.put(uuid, cp);
			
		}
		// Registered only after all control points exist, so timeChanged sees every tracking
		// competitor.
		eventRaceData.mtTimer.addTimeUpdateListener(this);
	}
	
	/**
	 * Only the first RouteN that has a UUID is used; its id becomes the sole route accepted from
	 * now on.
	 */
	public void parseParameterRoute(ClientParameters params) {
		for (int i = 1; i < 100; ++i) {
			String routePrefix = "Route" + i;
			
			// Route slots, like control point slots, are scanned from 1 to 99 with gaps skipped.
			if (!params.isParameter(routePrefix + "UUID"))
				continue;
			
			// Set even when the route lists no points, so later remote routes with this id are
			// still accepted.
			routeId = params.getParameterUUID(routePrefix + "UUID");
			logger.info("Using route " + routeId + " from parameter file");
			
			List<UUID> ids = new LinkedList<UUID>();
			
			for (int j = 1; j < 100; ++j) {
				String cpIdStr = routePrefix + "ControlPoint" + j + "UUID";
				if (!params.isParameter(cpIdStr))
					continue;
				
				UUID cpUuid = params.getParameterUUID(cpIdStr);
				ids.add(cpUuid);
			}
			
			// Time 0 lets any time-stamped remote route of the same id replace this one.
			if (!ids.isEmpty())
				updateRoute(routeId, ids, new Date(0L));
			
			return;
		}
		
		// Reached only when no slot had a UUID, leaving routeId null.
		logger.warn("No route found in parameter file - rejecting all incoming routes");
	}
	
	/**
	 * Debug dump of every known control point.
	 */
	public void showControlPoints() {
		for (Map.Entry<UUID, ControlPoint> enr : controlPointsByUuid.entrySet()) {
			logger.debug("Control point " + enr.getKey());
			logger.debug("  Name: " + enr.getValue().getName());
			logger.debug("    " + enr.getValue());
		}
	}

	// ---------------------- Remote route changes ----------------------

	public synchronized void updateRoute(UUID routeUUID, List<UUID> routePointsUUID, Date time) {
		// Route checks run in order: known id, known points, not older, actually changed; any
		// failure leaves the current route untouched.
		logger.debug("Got route " + routeUUID + ", time " + TimeUtils.formatDate(time.getTime()));
		
		if (routeId == null) {
			logger.warn("Ignoring all incoming routes");
			return;
		}
		if (!routeId.equals(routeUUID)){
			logger.info("Wrong route id - ignoring route");
			return;
		}

		List<ControlPoint> newRoutePoints = new ArrayList<ControlPoint>(routePointsUUID.size());
		// A single unknown point discards the whole route.
		for (UUID uuid : routePointsUUID) {
			ControlPoint cp = controlPointsByUuid.get(uuid);
			if (cp == null) {
				logger.warn("BoatRaceData.RoutePoints: Control point " + uuid + " not found");
				return;
			}
			newRoutePoints.add(cp);
		}
		
		if (routeTime != null && time.before(routeTime)) {
			logger.info("The received route was time stamped before the current route " +
					"(" + time + " < " + routeTime + ") - ignoring");
			return;
		}
		
		// Same points with the same time stamp are a no-op; same points with a newer stamp are
		// still applied.
		if (routePoints != null && routePoints.equals(newRoutePoints) &&
			routeTime != null && routeTime.equals(time))
		{
			logger.debug("Received route, but no change");
			return;
		}
	
		logger.info("Setting route " + routeUUID + ", time " + TimeUtils.formatDate(time.getTime()) + ", " + newRoutePoints.size() + " points");
		if (logger.isDebugEnabled()) {
			for (ControlPoint cp : newRoutePoints) {
				logger.debug("  " + cp.getName() + ", uuid " + cp.getID());
			}
		}
		
		routePoints = newRoutePoints;
		routeTime = time;
		
		// Result rows learn the new route before the pass rankings are rebuilt from it.
		for (ResultItemBoatCompetitor ci : competitorResultItems.values())	{
			ci.routeChanged(routePoints);
		}
		
		// Arrays are reallocated to the new route length, so old first-pass times and positions
		// are dropped.
		geoPositions = new Point2D.Double[routePoints.size()];
		firstPassTimes = new Date[routePoints.size()];
		recalculateMarkPassInfos();
		// The new points get their positions even when no mark was passed yet.
		updateGeoPositions(null);
	}
	
	/**
	 * @return The current route
	 */
	public synchronized List<ControlPoint> getCurrentRoute(Date time) {
		// Returns a copy so callers cannot change the route list.
		if (routePoints == null)
			return Collections.emptyList();
		
		return new ArrayList<ControlPoint>(routePoints);
	}
	
	/** Gets the mark pass infos of the competitors that passed a specific route point. */
	public synchronized List<CompetitorMarkPassInfo> getMarkPassInfoList(int mark) {
		// Copy of the ranking for one route point, or an empty list when no route is set or the
		// index is past the end.
		if (markPassInfos != null && mark < markPassInfos.size())
			return new ArrayList<CompetitorMarkPassInfo>(markPassInfos.get(mark));
		else
			return Collections.emptyList();
	}
	
	// ---------------------- Tracker updates ----------------------

	public void process_control_point_position(com.tractrac.clientmodule.ControlPoint pt, ControlPointPositionData pos) {
		// Position updates for control points not in controlPointsByUuid are logged and dropped.
		UUID uuid = pt.getId();
		
		ControlPoint cp;
		if ((cp = controlPointsByUuid.get(uuid)) == null) {
			logger.warn("Control point " + uuid + " not found");
			return;
		}
		
		PositionCompressed ps = new PositionCompressed(pos.getLongitude(), pos.getLatitude(), pos.getHeight(), 
				pos.getSpeed(), pos.getDirection());

		// A zero time stamp or a position at exactly 0,0 is not stored, but the geo position is
		// still rechecked below.
		if (pos.getTimestamp() > 0 && (ps.getLat() != 0 || ps.getLon() != 0))
		    cp.setPosition(pos.getIndex(), pos.getTimestamp(),ps);
	
		// Only this control point's geo position is recomputed.
		updateGeoPositions(cp);
	}
	
	public void process_route(Route route, RouteData rd) {
		// Converts the tracker route to UUIDs; a null point discards the whole route.
		List<UUID> uuids = new ArrayList<UUID>(rd.getPoints().size());
		
		for (com.tractrac.clientmodule.ControlPoint pt : (List<com.tractrac.clientmodule.ControlPoint>) (List) rd.getPoints()){
			if (pt == null) {
				logger.warn("Unusable route - contains null point");
				return;
			}
			uuids.add(pt.getId());
		}
		// The tracker time stamp becomes the route time used by the age check in updateRoute.
		updateRoute(route.getId(), uuids, new Date(rd.getTimestamp()));
	}
	
	/**
	 * Rebuilds, for each route point, the list of competitors whose passings reach that index,
	 * then ranks them.
	 */
	private synchronized void recalculateMarkPassInfos() {
		// Passings that come before a route are counted once it is set.
		if (routePoints == null)
			return;
		markPassInfos = new ArrayList<Vector<CompetitorMarkPassInfo>>(routePoints.size());
		for (int mark = 0; mark < routePoints.size(); mark++) {
			Vector<CompetitorMarkPassInfo> v = new Vector<CompetitorMarkPassInfo>(competitorResultItems.size());
			for (ResultItemBoatCompetitor item : competitorResultItems.values()) {
				Vector<Pair<ControlPoint, Date>> competitorMarks = item.getMarksPassed();
				// A competitor is counted at index mark only if it has more than mark passings,
				// e.g. three passings put it in lists 0, 1 and 2.
				if (competitorMarks == null || competitorMarks.size() <= mark)
					continue;
				v.add(new CompetitorMarkPassInfo(item, mark));
			}
			markPassInfos.add(v);
		}
		
		for (Vector<CompetitorMarkPassInfo> infoVector : markPassInfos) {
	    	// Collections.sort is stable, so ties keep the result-row map's iteration order.
	    	Collections.sort(infoVector, new CompetitorMarkPassInfo.CompareLegTimes());
	    	int i = 1;
	    	for (CompetitorMarkPassInfo info : infoVector) {
	    		info.setLegPos(i++);
	    	}

	    	// Resorted by mark time; pos is assigned in this order and the list stays in it for
	    	// callers.
	    	Collections.sort(infoVector, new CompetitorMarkPassInfo.CompareMarkTimes());

	    	i = 1;
	    	for (CompetitorMarkPassInfo info : infoVector) {
	    		info.setPos(i++);
	    	}		
	    	
		}

		// Each entry after the first gets pos minus the previous entry's pos; the first entry gets
		// no delta.
		for (Vector<CompetitorMarkPassInfo> infoVector : markPassInfos) {

	    	if (infoVector != null) {
				for (int j = 1; j < infoVector.size(); j++) {
					infoVector.get(j).setDeltaPos(infoVector.get(j).getPos() - infoVector.get(j-1).getPos());
				}
				
	    	}
		}
		// Runs only once a route is set, so routePoints and firstPassTimes exist here.
		updateFirstPassTimes();
	}

	/**
	 * Derives each mark's first passing from the head of its mark-time-sorted list; any change
	 * triggers a full geo position update.
	 */
	private synchronized void updateFirstPassTimes() {
		boolean fireMarkUpdated = false;
		
		logger.debug("UpdateCPFirstPassingTime: ");
			for (int mark = 0;  mark < routePoints.size(); mark++) {
			List<CompetitorMarkPassInfo> infoList= this.getMarkPassInfoList(mark);
			// No valid leader means the mark counts as not passed; clearing a previously set time
			// still counts as a change.
			if (infoList.isEmpty() || infoList.get(0).getPos() <= 0){
				if (firstPassTimes[mark] != null){
					fireMarkUpdated = true;
				}
				firstPassTimes[mark] = null;
				continue;
			}
			Date firstPassTime = infoList.get(0).getPassTime();
			if(firstPassTime != firstPassTimes[mark])
			{
				firstPassTimes[mark] = firstPassTime;
				fireMarkUpdated = true;					
				if (logger.isDebugEnabled())
					logger.debug(mark + "(" + firstPassTime + "),");
			}
		}
		

		if (fireMarkUpdated)
			updateGeoPositions(null);
	}
	
	/** Recomputes the geo positions of the given control point, or of all route points if it is null. */
	private synchronized void updateGeoPositions(ControlPoint updatedCp) {
		// Before a route is set there are no positions to compute.
		if (routePoints == null)
			return;
		
		boolean fireGeoPosUpdated = false;
		
		// Holds the lookup time of the previous mark; it starts at the largest date so leading
		// unpassed marks use their latest position.
		Date prevTime = new Date(Long.MAX_VALUE);

	    for (int mark = 0; mark < routePoints.size(); ++mark) {
	    	ControlPoint cp = routePoints.get(mark);

	    	// An unpassed mark is looked up at the previous mark's time, e.g. mark 0 passed at T,
	    	// marks 1 and 2 not passed: all three use T.
	    	Date future = firstPassTimes[mark] != null ? firstPassTimes[mark] : prevTime;

	    	Point2D newGeoPos;
	    	// XXX: also call updateGeoPosition whenever another control point
	    	// gets a position update for one the following intervals:
	    	//   - forever [if time change]
	    	//   - the rest of the race
	    	//   - until the future leg
	    	//   - once and when the leg is passed
	    	if ((updatedCp == null || cp == updatedCp) &&
	    		((newGeoPos = cp.getGeoPos(future)) == null && geoPositions[mark] != null ||
	    		newGeoPos != null && geoPositions[mark] == null ||
	    		newGeoPos != null && !newGeoPos.equals(geoPositions[mark])))
	    	{
	    		// Reached when the position went from null to set, set to null, or changed;
	    		// newGeoPos is assigned as the condition's first test.
	    		fireGeoPosUpdated = true;
	    		geoPositions[mark] = newGeoPos;
	    	}
		   	// Updated for every mark, even ones skipped because another control point was updated.
		   	prevTime = future;
	    }

		if (fireGeoPosUpdated) {
	    	updateLegDirections();
		}
    }

    /**
     * Recomputes every leg from the stored geo positions, so it needs geoPositions to match
     * routePoints in length.
     */
    private synchronized void updateLegDirections() {
		// The array is reused unless the leg count changed.
		if (legDirections == null || legDirections.length != routePoints.size() - 1)
			legDirections = new double[routePoints.size() - 1];

		for (int i = 0; i < legDirections.length; ++i) {
			legDirections[i] = -999;
			Point2D p1 = geoPositions[i];
			Point2D p2 = geoPositions[i + 1];
			// Legs with an unknown end keep -999.
			if (p1 == null || p2 == null)
				continue;
			
			// Projection centred on the leg's start latitude so that x and y distances are in the
			// same units.
			MapProjEqRectM proj = new MapProjEqRectM(Math.toRadians(p1.getY()));
			p2 = proj.geoToProj(IMapProj.toRadians(p2));
			p1 = proj.geoToProj(IMapProj.toRadians(p1));
			
			double dx = p2.getX() - p1.getX();
			double dy = p2.getY() - p1.getY();
			if (dx == 0 && dy == 0)
				continue;
			
			// atan2 of east over north gives a bearing measured clockwise from north; only leg 0
			// sets mainDirection.
			legDirections[i] = Math.atan2(dx, dy);
			if (i == 0)
				mainDirection = legDirections[0];
		
			// Each leg is made relative to the first and wrapped into -π..π, e.g. main 170° and
			// leg -170° give -340°, wrapped to 20°.
			legDirections[i] -= mainDirection;
			while (legDirections[i] < -Math.PI)
				legDirections[i] += 2*Math.PI;
			while (legDirections[i] > Math.PI)
				legDirections[i] -= 2*Math.PI;
			
			// Stored in degrees, while mainDirection stays in radians.
			legDirections[i] *= (180 / Math.PI);
		}
    }

	/**
	 * Replaces one competitor's whole list of passings with the tracker's list, then reranks every
	 * mark.
	 */
	public void process_marks_passed(
			RaceCompetitor raceCompetitor,
			MarkPassingsData mp) {
		
		UUID uuid = raceCompetitor.getCompetitor().getId();
		
		ResultItemBoatCompetitor item;
		if ((item = competitorResultItems.get(uuid)) == null) {
			logger.warn("process_marks_passed: Competitor " + uuid + " not found");
			return;
		}
		
		logger.debug("Received mark passings for competitor " + uuid);
		List <MarkPassingsData.Entry> entries = mp.getPassings();
		List<Pair<ControlPoint, Date>> marks = new ArrayList<Pair<ControlPoint, Date>>(entries.size());

		for (int mark = 0; mark < entries.size(); mark++) {
			MarkPassingsData.Entry md = entries.get(mark);
			UUID controlUUID = md.getControlPoint().getId();
			long mtime =  md.getTimestamp();
			ControlPoint controlPoint;
			// One unknown control point discards the whole update, leaving the competitor's
			// previous passings in place.
			if ((controlPoint = controlPointsByUuid.get(controlUUID)) == null) {
				logger.warn("process_marks_passed: Control point " + controlUUID + " not found");
				return;
			}
			
			// Use the known race start time as the first mark passing
			if (mark == 0 && eventRaceData.mtTimer.getRaceStartTime() != 0 && startTimeType == StartTimeType.Race)
				mtime = eventRaceData.mtTimer.getRaceStartTime();

			Pair<ControlPoint, Date> p = Pair.make(controlPoint, new Date(mtime));
			marks.add(p);
	
			if (logger.isDebugEnabled()) {
				logger.debug("  " + marks.size() + ". "
					+ "Mark " + controlPoint + " at " + TimeUtils.formatDate(mtime));
			}	
		}
		// Stored before reranking, since recalculateMarkPassInfos reads the passings from the
		// result rows.
		item.setMarksPassed(marks);
		recalculateMarkPassInfos();
	}


	// ---------------------- Adjustable race start and end times ----------------------
	public void setStartTime(long time)
	{
		// Only the shared timer is changed; control-point competitors take the new start at the
		// next timeChanged.
		eventRaceData.mtTimer.setRaceStartTime(time);
	}
	public void setEndTime(long time)
	{
		// Delegates to the shared timer.
		eventRaceData.mtTimer.setRacelEndTime(time);
	}

	// ---------------------- Rest ----------------------

	public double getMainDirection()
	{
		// In radians; -999 until the first leg direction is computed.
		return mainDirection;
	}
	public double[] getLegDirections()
	{
		// Returns the internal array: degrees relative to the first leg, -999 for unknown legs,
		// null before any leg direction is computed.
		return legDirections;
	}
	public ClientEventRaceData getClientEventRaceData() { return eventRaceData; }
}
