package com.cydanex.client.data;

import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import com.cydanex.utils.Pair;

/**
 * One competitor passing one route mark, with its ranks there.
 */
public class CompetitorMarkPassInfo {
	private final ResultItemBoatCompetitor item;
	private final Date passTime;
	/** Time since the previous mark, 0 at the first mark. */
	private final long legTime;
	private int pos;
	private int legPos;
	private int deltaPos;

	public CompetitorMarkPassInfo(ResultItemBoatCompetitor item, int mark) {
		this.item = item;
		Vector<Pair<ControlPoint, Date>> marks = item.getMarksPassed();
		passTime = marks.get(mark).getSecond();
		legTime = mark == 0 ? 0 : passTime.getTime() - marks.get(mark - 1).getSecond().getTime();
	}

	public Competitor getCompetitor() {
		return item.getCompetitor();
	}

	/** When this competitor passed the mark. */
	public Date getPassTime() {
		return passTime;
	}

	/** 1-based rank at the mark by pass time; 0 or less means not passed. */
	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	/** Rank by leg time. */
	public int getLegPos() {
		return legPos;
	}

	public void setLegPos(int legPos) {
		this.legPos = legPos;
	}

	/** Rank change against the previous mark. */
	public int getDeltaPos() {
		return deltaPos;
	}

	public void setDeltaPos(int deltaPos) {
		this.deltaPos = deltaPos;
	}

	/** Orders by pass time at the mark. */
	public static class CompareMarkTimes implements Comparator<CompetitorMarkPassInfo> {
		public int compare(CompetitorMarkPassInfo a, CompetitorMarkPassInfo b) {
			return a.passTime.compareTo(b.passTime);
		}
	}

	/** Orders by leg time, the time since the previous mark. */
	public static class CompareLegTimes implements Comparator<CompetitorMarkPassInfo> {
		public int compare(CompetitorMarkPassInfo a, CompetitorMarkPassInfo b) {
			return Long.compare(a.legTime, b.legTime);
		}
	}

	/** A stable order by competitor id. */
	public static class CompareCompetitor implements Comparator<CompetitorMarkPassInfo> {
		public int compare(CompetitorMarkPassInfo a, CompetitorMarkPassInfo b) {
			return a.getCompetitor().getId().compareTo(b.getCompetitor().getId());
		}
	}

	/** Orders by position. */
	public static class ComparePos implements Comparator<CompetitorMarkPassInfo> {
		public int compare(CompetitorMarkPassInfo a, CompetitorMarkPassInfo b) {
			return Integer.compare(a.pos, b.pos);
		}
	}
}
