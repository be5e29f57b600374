/*
 * Tests the boat result list on RaceFixture races. Boats are marked with passed and placed with
 * pos, and standings ticks the list to a time before standings, result order, distances and
 * handicap times are read. At the equator M converts degrees to metres, so 0.01 degree is about
 * 1112 m.
 */
package com.cydanex.clientsail.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.gui.ColumnRowNumber;
import com.cydanex.client.gui.MTTimer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ResultListBoatTest {
	/** Metres per degree on the projection's sphere. */
	private static final double M = 6371000 * Math.PI / 180;

	@Test
	public void tiedBoatsShareAStandingAndBoatsWithoutDistanceAreUnranked() throws Exception {
		RaceFixture r = new RaceFixture(4);
		for (int boat = 1; boat <= 4; boat++)
			r.passed(boat, 0);
		r.pos(1, 100000, 0.01, 0.01);
		r.pos(2, 100000, 0.01, 0.01);
		r.pos(3, 100000, 0.005, 0.01);
		// Boats 1 and 2 tie and share standing 1, and boat 3 gets 3 because the tie uses up 2.
		// Boat 4 has no position and gets Integer.MAX_VALUE.
		assertEquals(Arrays.asList(1, 1, 3, Integer.MAX_VALUE), r.standings(100000));
		assertEquals(Arrays.asList("Boat1", "Boat2", "Boat3", "Boat4"), r.order());
		assertEquals(0.005 * M, r.item(3).getDistBehind(), 0.01);
		assertSame(r.item(1), r.results().getLeader());
	}

	/** Boat 1 finishes at 1000 s, boat 2 at 950 s; boat 1 gets the handicap. */
	private RaceFixture finished(String... handicaps) throws Exception {
		// Each set of handicaps must bring boat 1's corrected time under boat 2's 950 s for the
		// leader checks below.
		RaceFixture r = new RaceFixture(2, handicaps);
		r.passed(1, 0, 300000, 1000000);
		r.passed(2, 0, 280000, 950000);
		r.pos(1, 1000000, 0.02, 0.02);
		r.pos(2, 950000, 0.02, 0.02);
		r.standings(1100000);
		assertSame(r.item(2), r.results().getLeader());
		assertSame(r.item(1), r.results().getLeaderHandicap());
		assertEquals(Arrays.asList("Boat1", "Boat2"), r.order());
		return r;
	}

	@Test
	public void timeOnTimeCorrectsAndRanksBeforeAndAfterTheFinish() throws Exception {
		RaceFixture r = finished("HandicapSystem=ToT", "Competitor1HandicapToT=0.9");
		// 0.9 times boat 1's 1000000 ms gives 900000.
		assertEquals(900000, r.item(1).getCourseTimeHandicap(), 1);

		RaceFixture before = new RaceFixture(2, "HandicapSystem=ToT", "Competitor1HandicapToT=0.9");
		before.passed(1, 0, 300000);
		before.passed(2, 0, 280000);
		before.pos(1, 500000, 0.02, 0.012);
		before.pos(2, 500000, 0.02, 0.013);
		assertEquals(Arrays.asList(1, 2), before.standings(500000));
		assertEquals(Arrays.asList("Boat1", "Boat2"), before.order());
		assertEquals(0, before.item(1).getDistBehindHandicap(), 0.01);
		// Boat 1 has sailed 0.022 degree and boat 2 0.023. Dividing 0.022 by 0.9 gives about
		// 0.0244, so boat 1 leads on handicap by about 161 m, though boat 2 is further along.
		assertEquals(0.022 * M / 0.9 - 0.023 * M, before.item(2).getDistBehindHandicap(), 0.01);
	}

	@Test
	public void timeOnDistanceCreditsTheCourseLength() throws Exception {
		// The 0.03 degree course is about 3336 m, or 1.801 nm, so boat 1 is credited about 108.1 s
		// and corrects to about 891.9 s.
		RaceFixture r = finished("HandicapSystem=ToD", "Competitor1HandicapToD=60");
		// the 0.03 degree course is 1.8 nm, at 60 s a mile
		assertEquals(1000000 - 0.03 * M * 0.000539956803 * 60000, r.item(1).getCourseTimeHandicap(), 1);

		// back before boat 2 started, its gap is unknown again
		RaceFixture early = new RaceFixture(2, "HandicapSystem=ToD", "Competitor1HandicapToD=60");
		early.passed(1, 0);
		early.passed(2, 200000);
		early.pos(1, 100000, 0.005, 0.01);
		early.pos(1, 300000, 0.015, 0.01);
		early.pos(2, 300000, 0.005, 0.01);
		early.standings(300000);
		assertFalse(Double.isNaN(early.item(2).getDistBehindHandicap()));
		// Ticking back to 100 s must clear the gap computed at 300 s.
		early.standings(100000);
		assertTrue(Double.isNaN(early.item(2).getDistBehindHandicap()));
	}

	@Test
	public void performanceLineCombinesBoth() throws Exception {
		RaceFixture r = finished("HandicapSystem=PL", "Competitor1HandicapToT=0.95", "Competitor1HandicapToD=30");
		// 0.95 of 1000000 ms is 950000; subtracting 1.801 nm at 30 s a mile, about 54036 ms,
		// leaves about 895964 ms.
		assertEquals(950000 - 0.03 * M * 0.000539956803 * 30000, r.item(1).getCourseTimeHandicap(), 1);
	}

	@Test
	public void individualStartHidesUnfinishedStandingsUntilTheTimerEnds() throws Exception {
		RaceFixture r = new RaceFixture(2, "StartType=Individual");
		r.passed(1, 0, 300000, 1000000);
		r.passed(2, 0, 280000);
		r.pos(1, 1000000, 0.02, 0.02);
		r.pos(2, 1000000, 0.02, 0.015);
		ColumnRowNumber column = new ColumnRowNumber("", 20);
		r.standings(1100000);
		assertEquals(1, column.getValue(r.item(1)));
		// Boat 2 has not finished, so its row number stays blank until the timer mode is ENDED.
		assertEquals("", column.getValue(r.item(2)));
		r.data.mtTimer.setTimerMode(MTTimer.ENDED);
		r.standings(1100000);
		assertEquals(2, column.getValue(r.item(2)));
	}

	@Test
	public void pagingKeepsTheFirstRowAndSkipsThePagesBefore() throws Exception {
		RaceFixture r = new RaceFixture(5);
		for (int boat = 1; boat <= 5; boat++) {
			r.passed(boat, 0);
			// Boat n sits at latitude 0.012 - n * 0.001, so the order runs from boat 1 to boat 5.
			r.pos(boat, 100000, 0.012 - boat * 0.001, 0.01);
		}
		r.standings(100000);
		for (Object row : r.results().getResults())
			r.results().timeChanged(0, RaceFixture.T0 + 100000);
		r.results().enablePaging(3);
		assertEquals(Arrays.asList("Boat1", "Boat2", "Boat3", "Boat4", "Boat5"), r.order());
		r.results().nextPage();
		// Each page of three keeps Boat1 on top, so the next page holds Boat4 and Boat5.
		assertEquals(Arrays.asList("Boat1", "Boat4", "Boat5"), r.order());
		r.results().previousPage();
		r.results().previousPage();
		assertEquals(5, r.order().size());
	}

	@Test
	public void markPassingsGivePositionsLegPositionsAndDeltas() throws Exception {
		RaceFixture r = new RaceFixture(3);
		r.passed(1, 100, 500000);
		r.passed(2, 110, 450000);
		r.passed(3, 120, 530000);
		boatProgressDataGetter getter = new boatProgressDataGetter(r.data.eventClassesMap, r.race);
		List<CompetitorMarkPassInfo> infos = getter.getMarkPassInfoList(1);
		assertEquals(3, infos.size());
		// Boats reach the second mark in the order 2, 1, 3, against 1, 2, 3 at the first mark.
		// deltaPos is the new position minus the old one: boat 2 gives 1 - 2 = -1.
		int[][] expected = { { 2, 1, 1, -1 }, { 1, 2, 2, 1 }, { 3, 3, 3, 0 } };
		for (int i = 0; i < 3; i++) {
			CompetitorMarkPassInfo info = infos.get(i);
			assertEquals("Boat" + expected[i][0], info.getCompetitor().getName());
			assertEquals(expected[i][1], info.getPos());
			assertEquals(expected[i][2], info.getLegPos());
			assertEquals(expected[i][3], info.getDeltaPos());
		}
		r.pos(1, 600000, 0.02, 0.014);
		r.pos(2, 600000, 0.02, 0.015);
		r.pos(3, 600000, 0.02, 0.013);
		r.standings(600000);
		// Boat 2 is furthest east on the last leg, so it leads, and no boat has passed the finish.
		assertSame(r.item(2), getter.getLeader());
		assertTrue(getter.getMarkPassInfoList(2).isEmpty());

		// Boat 1 has not reached the second mark: each boat is still set against its own first
		RaceFixture q = new RaceFixture(3);
		q.passed(1, 100);
		q.passed(2, 110, 450000);
		q.passed(3, 120, 400000);
		infos = new boatProgressDataGetter(q.data.eventClassesMap, q.race).getMarkPassInfoList(1);
		assertEquals("Boat3", infos.get(0).getCompetitor().getName());
		// Boat 3 was third at the first mark and is first here, giving 1 - 3 = -2.
		assertEquals(-2, infos.get(0).getDeltaPos());
		assertEquals(0, infos.get(1).getDeltaPos());
	}
}
