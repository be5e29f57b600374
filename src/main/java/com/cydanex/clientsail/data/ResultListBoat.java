/*
 * Builds the ranked result table for one boat class from the race data's shared competitor map.
 * timeChanged rebuilds the items under the instance lock. It recomputes each boat's figures, picks
 * the leader by the items' natural order, works out handicap course times and handicap distances
 * for the "ToT", "ToD" or "PL" system, and reorders by them. It then assigns standing numbers and
 * decides which standings are shown. getResults, under the same lock, sorts once by the comparator
 * given at construction and hands out a copy, optionally paged. The MTTimer supplies the race
 * start time and whether the timer has ended.
 */
package com.cydanex.clientsail.data;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.IResultList;
import com.cydanex.client.data.ResultItemBoatCompetitor;
import com.cydanex.client.data.StartType;
import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.MTTimer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

public class ResultListBoat implements IResultList {
    /**
     * Holds the same ResultItemBoatCompetitor objects as the race data's map, not copies, so every
     * setter called in timeChanged also changes what earlier getResults copies show. Both
     * timeChanged and getResults guard it with synchronized(this).
     */
    private final Vector<IResultItem> items = new Vector<IResultItem>();
    /**
     * Used only by getResults; the orders set up in timeChanged last until the next read re-sorts
     * with this comparator.
     */
    private final Comparator<IResultItem> comparator;
    /**
     * Reset to null at the start of every rebuild; stays null when the class has no boats or the
     * front boat's distance to finish is NaN.
     */
    private ResultItemBoatCompetitor leader = null;
    /**
     * The finished boat with the lowest handicap course time; set only when the overall leader has
     * a finish time.
     */
    private ResultItemBoatCompetitor leaderHandicap = null;
    private final MTTimer timer;
    private UUID classId;
    
    /**
     * Lets getResults sort once per rebuild; later reads skip the sort until timeChanged clears
     * the flag again.
     */
    private boolean sorted = false;
    
    private Vector<IColumnData> columnData;
    
    /**
     * Only affects which standings are shown; with Mass every standing is shown.
     */
    private StartType startType = StartType.Mass;

    private final BoatRaceData raceData;

    public ResultListBoat(BoatRaceData raceData, UUID classId, Comparator<IResultItem> comparator, Vector<IColumnData> columnData, MTTimer timer){
        this.raceData = raceData;
        this.classId = classId;
        this.comparator = comparator;
        this.columnData = columnData;
        this.timer = timer;
    }

    /**
     * pageIndex counts from 1, and page 1 skips nothing.
     */
    private boolean enablePaging = false;
    private int pageSize = 10;
    private int pageIndex = 1;

    /**
     * Keeps the current pageIndex; the new pageSize only changes how many items each later page
     * skips.
     */
    public void enablePaging(int pageSize){
        this.enablePaging = true;
        this.pageSize = pageSize;
    }

    /**
     * No upper bound: once the skip count passes the list length, getResults returns the first
     * item alone.
     */
    public void nextPage(){
        pageIndex++;
    }

    /**
     * Never goes below 1, the page that skips nothing.
     */
    public void previousPage(){
        if(pageIndex > 1){
            pageIndex--;
        }
    }
    
    /**
     * Takes effect at the next timeChanged, where the show/hide pass reads it.
     */
    public void SetStartType(StartType startType)
    {
        this.startType = startType;
    }
    
    /**
     * Returns a shallow copy. With paging on, item 0 always stays and (pageIndex-1)*(pageSize-1)
     * items right after it are dropped, stopping once only one item is left. Example: pageSize 10
     * and pageIndex 3 remove 18 items, so the copy is item 0 followed by item 19 onward; the rest
     * is not cut to a page length.
     */
    public Vector<IResultItem> getResults(){
        synchronized(this){
            if(!sorted){
                Collections.sort(items, comparator);
                sorted = true;
            }
            if(enablePaging){
                Vector<IResultItem> subset = new Vector<IResultItem>(items);
                for(int i = 0; i < ((pageIndex-1)*(pageSize-1)); i++) {
                    if(subset.size() > 1){
                        subset.remove(1);
                    }
                }
                return subset;
            } else {
                // With paging off, a copy is returned too, so the next timeChanged does not
                // rebuild it under a reader.
                return new Vector<IResultItem>(items);
            }
        }
    }
    
    /**
     * Returns what the last timeChanged set, with no lock taken.
     */
    public ResultItemBoatCompetitor getLeader()
    {
        return leader;
    }
    
    /**
     * Returns what the last timeChanged set, with no lock taken.
     */
    public ResultItemBoatCompetitor getLeaderHandicap()
    {
        return leaderHandicap;
    }

    /**
     * Passes false and 0 for the two extra values that calcKeyNumbers takes.
     */
    public void timeChanged(int timeType, long time) {
        timeChanged(timeType, time, false, 0);
    }

    /**
     * The whole rebuild runs inside synchronized(this), so getResults never sees a half-built
     * list. The step order matters because each step reads values set by the one before: key
     * numbers, then leader and distBehind, then handicap figures, then standings.
     */
    public void timeChanged(int timeType, long time, boolean cb_numbers, double celsius) {
        synchronized(this){
            // The map holds competitors of every class; the filter below keeps only those whose
            // class UUID string equals this list's classId.
            Map<UUID,ResultItemBoatCompetitor> competitors = raceData.getCompetitorMarksPassedMap();
            items.clear();
            for(ResultItemBoatCompetitor resultItem : competitors.values())
            {
                Competitor c = resultItem.getCompetitor();
                if(c.getClassUUID().equals(classId.toString())){
                    // Called for each kept boat before any of its values are read further down.
                    resultItem.calcKeyNumbers(timeType, time, cb_numbers, celsius);
                    items.add(resultItem);
                }
            }
            
            leader = null;
            leaderHandicap = null;
            // An empty class skips all leader and handicap work, leaving both leaders null.
            if(!items.isEmpty())
            {
                //find leader
                Collections.sort(items);
                leader = (ResultItemBoatCompetitor)items.firstElement();
                double durationLeader = leader.getDistToFinish();
                // Clearing leader does not change durationLeader, so in that case every distBehind
                // below becomes NaN.
                if(Double.isNaN(durationLeader))
                {
                    leader = null;
                }
                //calculate distance behind leader
                for (IResultItem o : items) {
                    ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                    // Example: leader 800 to finish and a boat 1,100 to finish give that boat a
                    // distBehind of 300; the leader gets 0.
                    e.setDistBehind(e.getDistToFinish() - durationLeader);
                }
                
                //calc handicap leader, if start time is known
                if(raceData.getClientEventRaceData().getHandicapSystem().equals("ToT"))
                {
                    // Handicap course times and leaderHandicap are computed only once the front
                    // boat has finished.
                    if(leader != null && leader.getFinishTime() != null)
                    {
                        //find start time: the timer's race start time, or else the earliest competitor start time
                        long raceStartTime = timer.getRaceStartTime();
                        // 0 means the timer has no start time, so the earliest start among boats
                        // that have one is used; if no boat has one, Long.MAX_VALUE stays.
                        if(raceStartTime == 0)
                        {
                            raceStartTime = Long.MAX_VALUE;
                            for(IResultItem o : items)
                            {
                                ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                                if(e.getStartTime() != null && e.getStartTime().getTime() < raceStartTime)
                                {
                                    raceStartTime = e.getStartTime().getTime();
                                }
                            }
                        }
                        //calculate handicap times
                        for(IResultItem o : items)
                        {
                            ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                            if(e.getFinishTime() != null)
                            {
                                double handicapTime;
                                // Elapsed milliseconds times the boat's ToT factor; lower is
                                // better. Example: 3,600,000 ms at factor 0.95 gives 3,420,000.
                                handicapTime = (e.getFinishTime().getTime()-raceStartTime)*e.getCompetitor().getHandicapToT();
                                e.setCourseTimeHandicap(handicapTime);
                                // Strict less-than keeps the first of equal times in the current
                                // list order.
                                if(leaderHandicap == null || handicapTime < leaderHandicap.getCourseTimeHandicap())
                                {
                                    leaderHandicap = e;
                                }
                            }
                        }
                    }
                    //calculate distance behind leader
                    double maxDistBehindHandicap = 0.0;
                    for (IResultItem o : items) {
                        ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                        e.setDistBehindHandicap(Double.NaN);
                        if(!Double.isNaN(e.getDistFromStart()))
                        {
                            // Dividing by the ToT factor scales the distance from start; example:
                            // 3,800 at factor 0.95 gives 4,000. Boats whose distance is NaN keep
                            // NaN.
                            double distHandicap = e.getDistFromStart() / e.getCompetitor().getHandicapToT();
                            e.setDistBehindHandicap(distHandicap);
                            if(distHandicap > maxDistBehindHandicap)
                            {
                                maxDistBehindHandicap = distHandicap;
                            }
                        }
                    }
                    // Each value is flipped to max minus its own value, so the boat furthest ahead
                    // gets 0 and the sort puts it first. Items skipped above stay NaN.
                    if(maxDistBehindHandicap > 0.0)
                    {
                        for (IResultItem o : items) {
                            ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                            if(!Double.isNaN(e.getDistBehindHandicap()))
                            {
                                e.setDistBehindHandicap(maxDistBehindHandicap - e.getDistBehindHandicap());
                            }
                        }
                    }
                    //resort
                    Collections.sort(items, new Comparator(){
                        public final int compare(Object a, Object b) {
                            return compareItems((IResultItem)a, (IResultItem)b);
                        }
                        private int compareItems(IResultItem a, IResultItem b){
                           try
                            {
                                ResultItemBoatCompetitor aa = (ResultItemBoatCompetitor)a;
                                ResultItemBoatCompetitor bb = (ResultItemBoatCompetitor)b;
                                if(aa.getFinishTime() != null && bb.getFinishTime() == null)
                                {
                                    return -1;
                                }
                                if(aa.getFinishTime() == null && bb.getFinishTime() != null)
                                {
                                    return 1;
                                }
                                if(aa.getFinishTime() == null && bb.getFinishTime() == null)
                                {
                                    Double aVal = new Double(aa.getDistBehindHandicap());
                                    Double bVal = new Double(bb.getDistBehindHandicap());
                                    return aVal.compareTo(bVal);
                                }
                                else
                                {
                                    Double aVal = new Double(aa.getCourseTimeHandicap());
                                    Double bVal = new Double(bb.getCourseTimeHandicap());
                                    return aVal.compareTo(bVal);
                                }
                            }
                            catch(Exception e)
                            {
                                return 0;
                            }
                        }
                    });
                }
                //calc handicap time on distance, if start time is known
                if(raceData.getClientEventRaceData().getHandicapSystem().equals("ToD"))
                {
                    // Same start-time and finish guard as the ToT branch.
                    if(leader != null && leader.getFinishTime() != null)
                    {
                        //find start time: the timer's race start time, or else the earliest competitor start time
                        long raceStartTime = timer.getRaceStartTime();
                        if(raceStartTime == 0)
                        {
                            raceStartTime = Long.MAX_VALUE;
                            for(IResultItem o : items)
                            {
                                ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                                if(e.getStartTime() != null && e.getStartTime().getTime() < raceStartTime)
                                {
                                    raceStartTime = e.getStartTime().getTime();
                                }
                            }
                        }
                        //calculate handicap times
                        for(IResultItem o : items)
                        {
                            ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                            if(e.getFinishTime() != null)
                            {
                                double handicapTime;
                                // Elapsed milliseconds minus an allowance of distance from start
                                // times the ToD factor times 1000 times the fixed factor
                                // 0.000539956803. Example: 3,600,000 ms, distance 10,000 and
                                // factor 10 give an allowance of about 53,995.68, so 3,546,004.32.
                                handicapTime = (e.getFinishTime().getTime()-raceStartTime) - e.getDistFromStart() * e.getCompetitor().getHandicapToD() * 1000 * 0.000539956803;
                                e.setCourseTimeHandicap(handicapTime);
                                if(leaderHandicap == null || handicapTime < leaderHandicap.getCourseTimeHandicap())
                                {
                                    leaderHandicap = e;
                                }
                            }
                            
                        }
                    }

                   //calculate handicap distance
                    double maxDistBehindHandicap = 0.0;
                    for (IResultItem o : items) {
                        ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                        e.setDistBehindHandicap(Double.NaN);
                        // Boats with no current GPS fix or no start time keep NaN and sort last
                        // among unfinished boats. Elapsed time here runs from the boat's own start
                        // to its GPS sample time, not from the race start found above.
                        if(!Double.isNaN(e.getDistFromStart()) && e.getCompetitor().getCurrentGPS() != null && e.getStartTime() != null)
                        {
                            // The term is distance + 0.000539956803*factor*elapsedSeconds.
                            double distHandicap = e.getDistFromStart() + 0.000539956803 * e.getCompetitor().getHandicapToD() * (e.getCompetitor().getCurrentGPS().sampletime.getTime()/1000.0-e.getStartTime().getTime()/1000.0);
                            e.setDistBehindHandicap(distHandicap);
                            if(distHandicap > maxDistBehindHandicap)
                            {
                                maxDistBehindHandicap = distHandicap;
                            }
                        }
                    }
                    // Same flip as in the ToT branch.
                    if(maxDistBehindHandicap > 0.0)
                    {
                        for (IResultItem o : items) {
                            ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                            if(!Double.isNaN(e.getDistBehindHandicap()))
                            {
                                e.setDistBehindHandicap(maxDistBehindHandicap - e.getDistBehindHandicap());
                            }
                        }
                    }
                    //resort
                    Collections.sort(items, new Comparator(){
                        public final int compare(Object a, Object b) {
                            return compareItems((IResultItem)a, (IResultItem)b);
                        }
                        private int compareItems(IResultItem a, IResultItem b){
                            try
                            {
                                ResultItemBoatCompetitor aa = (ResultItemBoatCompetitor)a;
                                ResultItemBoatCompetitor bb = (ResultItemBoatCompetitor)b;
                                if(aa.getFinishTime() != null && bb.getFinishTime() == null)
                                {
                                    return -1;
                                }
                                if(aa.getFinishTime() == null && bb.getFinishTime() != null)
                                {
                                    return 1;
                                }
                                if(aa.getFinishTime() == null && bb.getFinishTime() == null)
                                {
                                    Double aVal = new Double(aa.getDistBehindHandicap());
                                    Double bVal = new Double(bb.getDistBehindHandicap());
                                    return aVal.compareTo(bVal);
                                }
                                else
                                {
                                    Double aVal = new Double(aa.getCourseTimeHandicap());
                                    Double bVal = new Double(bb.getCourseTimeHandicap());
                                    return aVal.compareTo(bVal);
                                }
                            }
                            catch(Exception e)
                            {
                                return 0;
                            }
                        }
                    });
                }
                //calc handicap combining time and distance
                if(raceData.getClientEventRaceData().getHandicapSystem().equals("PL"))
                {
                    if(leader != null && leader.getFinishTime() != null)
                    {
                        //find start time: the timer's race start time, or else the earliest competitor start time
                        long raceStartTime = timer.getRaceStartTime();
                        if(raceStartTime == 0)
                        {
                            raceStartTime = Long.MAX_VALUE;
                            for(IResultItem o : items)
                            {
                                ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                                if(e.getStartTime() != null && e.getStartTime().getTime() < raceStartTime)
                                {
                                    raceStartTime = e.getStartTime().getTime();
                                }
                            }
                        }
                        //calculate handicap times
                        for(IResultItem o : items)
                        {
                            ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                            if(e.getFinishTime() != null)
                            {
                                double handicapTime;
                                // Example: 3,600,000 ms at ToT 0.95, with distance 10,000 at ToD
                                // 10, gives 3,420,000 − 53,995.68 = 3,366,004.32.
                                handicapTime = (e.getFinishTime().getTime()-raceStartTime)*e.getCompetitor().getHandicapToT() - e.getDistFromStart() * e.getCompetitor().getHandicapToD() * 1000 * 0.000539956803;
                                e.setCourseTimeHandicap(handicapTime);
                                if(leaderHandicap == null || handicapTime < leaderHandicap.getCourseTimeHandicap())
                                {
                                    leaderHandicap = e;
                                }
                            }
                        }
                    }
                    //calculate distance behind leader
                    double maxDistBehindHandicap = 0.0;
                    for (IResultItem o : items) {
                        ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                        e.setDistBehindHandicap(Double.NaN);
                        if(!Double.isNaN(e.getDistFromStart()) && e.getCompetitor().getCurrentGPS() != null && e.getStartTime() != null)
                        {
                            // Distance scaled by the ToT factor, plus the ToD time term from the
                            // ToD branch; needs the same GPS fix and start time.
                            double distHandicap = e.getDistFromStart() / e.getCompetitor().getHandicapToT() + 0.000539956803 * e.getCompetitor().getHandicapToD() * (e.getCompetitor().getCurrentGPS().sampletime.getTime()/1000.0-e.getStartTime().getTime()/1000.0);
                            e.setDistBehindHandicap(distHandicap);
                            if(distHandicap > maxDistBehindHandicap)
                            {
                                maxDistBehindHandicap = distHandicap;
                            }
                        }
                    }
                    if(maxDistBehindHandicap > 0.0)
                    {
                        for (IResultItem o : items) {
                            ResultItemBoatCompetitor e = (ResultItemBoatCompetitor) o;
                            if(!Double.isNaN(e.getDistBehindHandicap()))
                            {
                                e.setDistBehindHandicap(maxDistBehindHandicap - e.getDistBehindHandicap());
                            }
                        }
                    }
                    //resort
                    Collections.sort(items, new Comparator(){
                        public final int compare(Object a, Object b) {
                            return compareItems((IResultItem)a, (IResultItem)b);
                        }
                        private int compareItems(IResultItem a, IResultItem b){
                            try
                            {
                                ResultItemBoatCompetitor aa = (ResultItemBoatCompetitor)a;
                                ResultItemBoatCompetitor bb = (ResultItemBoatCompetitor)b;
                                if(aa.getFinishTime() != null && bb.getFinishTime() == null)
                                {
                                    return -1;
                                }
                                if(aa.getFinishTime() == null && bb.getFinishTime() != null)
                                {
                                    return 1;
                                }
                                if(aa.getFinishTime() == null && bb.getFinishTime() == null)
                                {
                                    Double aVal = new Double(aa.getDistBehindHandicap());
                                    Double bVal = new Double(bb.getDistBehindHandicap());
                                    return aVal.compareTo(bVal);
                                }
                                else
                                {
                                    Double aVal = new Double(aa.getCourseTimeHandicap());
                                    Double bVal = new Double(bb.getCourseTimeHandicap());
                                    return aVal.compareTo(bVal);
                                }
                            }
                            catch(Exception e)
                            {
                                return 0;
                            }
                        }
                    });
                }
                
            }
            
            //Apply Standings
            if(items.size() > 0)
            {
                // A front boat with neither a finish time nor a distance to finish gets
                // Integer.MAX_VALUE instead of 1.
                ResultItemBoatCompetitor e = (ResultItemBoatCompetitor)items.firstElement();
                if(e.getFinishTime() == null && Double.isNaN(e.getDistToFinish())){
                    items.get(0).setStandingNo(Integer.MAX_VALUE);
                } else {
                    items.get(0).setStandingNo(1);
                }
            }
            // Ties share a standing, and the next different boat jumps to its 1-based position.
            // Example: if compareToCanEqual returns 0 for items 0 and 1, the standings are 1, 1,
            // 3. Boats with neither a finish time nor a distance to finish get Integer.MAX_VALUE
            // and leave currentStanding unchanged.
            int currentStanding = 1;
            for(int i = 1 ; i < items.size(); i++)
            {
                ResultItemBoatCompetitor ePrevious =(ResultItemBoatCompetitor) items.get(i-1);
                ResultItemBoatCompetitor e = (ResultItemBoatCompetitor)items.get(i);
                if(e.getFinishTime() == null && Double.isNaN(e.getDistToFinish())){
                    e.setStandingNo(Integer.MAX_VALUE);
                } else {
                    if(ePrevious.compareToCanEqual(e) == 0)
                    {
                        e.setStandingNo(currentStanding);
                    }
                    else
                    {
                        e.setStandingNo(i+1);
                        currentStanding = i+1;
                    }
                }
            }
            //apply show/hide standings
            for(int i = 0 ; i < items.size(); i++)
            {
                ResultItemBoatCompetitor e = (ResultItemBoatCompetitor)items.get(i);
                // With individual starts, the standing is hidden for unfinished boats until the
                // timer has ended.
                if(startType == StartType.Individual && timer.getTimerMode() != MTTimer.ENDED && e.getFinishTime() == null)
                {
                    e.setShowStandingNo(false);
                }
                else
                {
                    e.setShowStandingNo(true);
                }
            }
            // Left false so the next getResults re-sorts with the constructor's comparator,
            // replacing the order built here.
            sorted = false;
        }
    }

    public Comparator<IResultItem> getComparator() {
        return comparator;
    }

    /**
     * Returns the constructor's vector itself.
     */
    public Vector<IColumnData> getColumnData() {
        return columnData;
    }

}
