package com.cydanex.clientsail.data;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.ControlPoint;
import com.cydanex.client.data.ResultItemBoatCompetitor;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.utils.Pair;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * A race at the equator for tests: Start (0, 0.01), Top 2226 m north of it, Finish 1113 m east of
 * Top; boats 1..n of class 1, placed with pos and marked with passed.
 */
public class RaceFixture {
	public static final long T0 = 1_000_000L;
	static final UUID ROUTE = id(300);

	public final ClientEventRaceData data;
	public final BoatRaceData race;
	private long routeTime = 1;

	public RaceFixture(int boats, String... extra) throws Exception {
		List<String> lines = new ArrayList<String>(Arrays.asList("EventStartTime=1000", "EventEndTime=100000",
				"Class1UUID=" + id(100), "Class1Name=Boats", "Route1UUID=" + ROUTE));
		String[][] marks = { { "Start", "0", "0.01" }, { "Top", "0.02", "0.01" }, { "Finish", "0.02", "0.02" } };
		for (int i = 1; i <= 3; i++) {
			lines.addAll(Arrays.asList("ControlPoint" + i + "UUID=" + id(i), "ControlPoint" + i + "Name=" + marks[i - 1][0],
					"ControlPoint" + i + "Mark1Lat=" + marks[i - 1][1], "ControlPoint" + i + "Mark1Lon=" + marks[i - 1][2],
					"Route1ControlPoint" + i + "UUID=" + id(i)));
		}
		for (int i = 1; i <= boats; i++)
			lines.addAll(Arrays.asList("Competitor" + i + "UUID=" + id(200 + i), "Competitor" + i + "Name=Boat" + i,
					"Competitor" + i + "ShortName=B" + i, "Competitor" + i + "ClassUUID=" + id(100)));
		lines.addAll(Arrays.asList(extra));
		data = new ClientEventRaceData(params(lines));
		race = new BoatRaceData(data);
		race.parseControlPoints(data.params);
		race.parseParameterRoute(data.params);
	}

	/** Waits until the condition holds or the time (ms) is up. */
	static void await(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	static UUID id(int n) {
		return new UUID(0, n);
	}

	static ClientParameters params(List<String> lines) throws Exception {
		File file = File.createTempFile("race", ".params");
		file.deleteOnExit();
		Files.write(file.toPath(), lines);
		return new ClientParameters(Collections.singletonList(file.toURI().toURL()));
	}

	/** Places boat n at a time (ms after T0) and position, at 5 knots. */
	public void pos(int boat, long time, double lat, double lon) {
		data.dataRegister.newCompetitorPos(id(200 + boat), T0 + time, new PositionCompressed(lon, lat, 0, 5, 0), 0);
	}

	/** Boat n passed the route's marks at these times (ms after T0), then the passings are recounted. */
	public void passed(int boat, long... times) {
		List<ControlPoint> route = race.getCurrentRoute(null);
		List<Pair<ControlPoint, Date>> marks = new ArrayList<Pair<ControlPoint, Date>>();
		for (int i = 0; i < times.length; i++)
			marks.add(Pair.make(route.get(i), new Date(T0 + times[i])));
		item(boat).setMarksPassed(marks);
		race.updateRoute(ROUTE, Arrays.asList(id(1), id(2), id(3)), new Date(routeTime++));
	}

	public ResultItemBoatCompetitor item(int boat) {
		return race.getCompetitorMarksPassedMap().get(id(200 + boat));
	}

	public ResultListBoat results() {
		return (ResultListBoat) data.eventClassesMap.values().iterator().next().getResultList();
	}

	/** Standings in result order, after a tick at that time (ms after T0). */
	public List<Integer> standings(long time) {
		results().timeChanged(0, T0 + time);
		List<Integer> standings = new ArrayList<Integer>();
		for (Object o : results().getResults())
			standings.add(((ResultItemBoatCompetitor) o).getStandingNo());
		return standings;
	}

	/** Boat names in result order, as getResults gives them. */
	List<String> order() {
		List<String> names = new ArrayList<String>();
		for (Object o : results().getResults())
			names.add(((ResultItemBoatCompetitor) o).getCompetitor().getName());
		return names;
	}
}
