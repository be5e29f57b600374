/*
 * Supplies the progress view with the current route, the class leader and per-mark passing tables,
 * taken from the shared BoatRaceData and the class result lists. getMarkPassInfoList ranks the
 * boats at a mark by passing time and, from mark 1 on, by leg time and by change since the
 * previous mark. It then returns them ordered by passing position.
 */
package com.cydanex.clientsail.data;

import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;
import com.cydanex.client.data.EventClass;
import com.cydanex.client.data.EventClassesMap;
import com.cydanex.client.data.ResultItemBoatCompetitor;
import com.cydanex.client.gui.IProgressDataGetter;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class boatProgressDataGetter implements IProgressDataGetter {
    private final EventClassesMap eventClasses;
    private final BoatRaceData raceData;

    public boatProgressDataGetter(EventClassesMap eventClasses, final BoatRaceData raceData){
        this.eventClasses = eventClasses;
        this.raceData = raceData;
    }

    public List<ControlPoint> getCurrentRoute(Date time){
        return raceData.getCurrentRoute(time);
    }

    public ResultItemBoatCompetitor getLeader() {
        // Only the first class in the map's iteration order is used; an empty map makes next()
        // throw NoSuchElementException, and the cast needs that class's list to be a
        // ResultListBoat.
        EventClass eventClass = eventClasses.values().iterator().next();
        ResultListBoat resultList = (ResultListBoat) eventClass.getResultList();
        return resultList.getLeader();
    }

    public List<CompetitorMarkPassInfo> getMarkPassInfoList(int markNo) {
        CompetitorMarkPassInfo.CompareMarkTimes compareTimes = new CompetitorMarkPassInfo.CompareMarkTimes();
        List<CompetitorMarkPassInfo> list = raceData.getMarkPassInfoList(markNo);
        // The list the race data returns is sorted and updated in place; positions count from 1 in
        // passing-time order.
        Collections.sort(list, compareTimes);
        int pos = 1;
        for (CompetitorMarkPassInfo markPassInfo : list) {
            markPassInfo.setPos(pos++);
        }
        // Mark 0 has no leg before it, so leg positions and deltas are set only from mark 1 on.
        if(markNo > 0){
            Collections.sort(list, new CompetitorMarkPassInfo.CompareLegTimes());
            pos = 1;
            for (CompetitorMarkPassInfo markPassInfo : list) {
                markPassInfo.setLegPos(pos++);
            }
        }
        // The previous mark's positions are recomputed the same way. Both lists are then sorted by
        // competitor and each boat is paired with its own entry in the previous list, which holds
        // every boat of the current one; the delta is current position minus previous.
        if(markNo > 0){
            CompetitorMarkPassInfo.CompareCompetitor compareCompetitors = new CompetitorMarkPassInfo.CompareCompetitor();
            List<CompetitorMarkPassInfo> prevList = raceData.getMarkPassInfoList(markNo-1);
            Collections.sort(prevList, compareTimes);
            pos = 1;
            for (CompetitorMarkPassInfo markPassInfo : prevList) {
                markPassInfo.setPos(pos++);
            }
            Collections.sort(list, compareCompetitors);
            Collections.sort(prevList, compareCompetitors);
            // j only moves forward, so the pairing is one linear pass over both sorted lists.
            // Example: a boat 5th at the previous mark and 3rd here gets a delta of 3 − 5 = −2.
            for(int i = 0, j = 0; i < list.size(); i++){
                while(compareCompetitors.compare(prevList.get(j), list.get(i)) < 0)
                    j++;
                list.get(i).setDeltaPos(list.get(i).getPos() - prevList.get(j).getPos());
            }
        }
        // The final order follows the passing-time position set first.
        Collections.sort(list, new CompetitorMarkPassInfo.ComparePos());
        return list;
    }

}
