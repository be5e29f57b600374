/*
 * Tests how DataDistributer moves records from stored and live connections into a RaceFixture
 * race, and how it reports connection errors. The data tests write record lines to a temporary
 * file and serve it with DataServer on a free port. They point StoredURI or LiveURI at that port,
 * start the controller, then poll with RaceFixture.await until the effect shows. Record lines give
 * latitude before longitude, while the resulting geographic points are (longitude, latitude).
 */
package com.cydanex.clientsail.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;
import com.cydanex.client.gui.ConnectionWarning;
import com.cydanex.client.gui.StoredDataProgressBar;
import com.cydanex.client.gui.TimerPanel;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.junit.Test;

import standin.DataServer;

public class DataDistributerTest {
	/** Records the status that the distributer reports. */
	static class Warning extends ConnectionWarning {
		/**
		 * Volatile because tests poll it in a loop while the distributer may write it from another
		 * thread; it stays null until the first report.
		 */
		volatile int[] status;

		@Override
		public void setStatus(int liveStatus, int storedStatus, int livePort, int storedPort) {
			status = new int[] { liveStatus, storedStatus, livePort, storedPort };
		}
	}

	private static int freePort() throws Exception {
		// Binding port 0 lets the system pick an unused port; the socket is closed again so the
		// server or the test can bind that number.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void start(RaceFixture r, Warning warning, JPanel data) {
		start(r, new TimerPanel(r.data.mtTimer), warning, data);
	}

	private static void start(RaceFixture r, TimerPanel timerPanel, Warning warning, JPanel data) {
		// The same Warning fills two parameter slots, so a report through either one lands in
		// status.
		DataDistributer.startDataController(r.data, r.race, new StoredDataProgressBar(), timerPanel, warning, warning, data);
	}

	/** Starts a data server on a free port for the data file and returns the port. */
	private static int serve(File file) throws Exception {
		int port = freePort();
		// A daemon thread keeps a server that is still blocked on its socket from holding the JVM
		// open; an exception ends only this thread.
		Thread server = new Thread(() -> {
			try {
				DataServer.main(new String[] { String.valueOf(port), file.getPath() });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		server.setDaemon(true);
		server.start();
		return port;
	}

	@Test
	public void storedRecordsReachTheTracksMarksAndRoute() throws Exception {
		String b1 = RaceFixture.id(201).toString();
		long t0 = RaceFixture.T0;
		File file = File.createTempFile("race", ".data");
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList(
				"route " + RaceFixture.ROUTE + " " + (t0 + 1000) + " " + RaceFixture.id(1) + " " + RaceFixture.id(99),
				"cp " + RaceFixture.id(2) + " 0 " + (t0 + 60000) + " 0.021 0.01",
				"pos " + b1 + " " + (t0 + 10000) + " 0.005 0.01 6 0",
				"pos " + b1 + " " + (t0 + 20000) + " 0.015 0.01 6 0",
				"pos " + b1 + " " + 200000000 + " 0.5 0.5 6 0",
				"marks " + b1 + " " + (t0 + 5000) + " " + RaceFixture.id(1) + "@" + (t0 + 5000)));
		RaceFixture r = new RaceFixture(1, "StoredURI=tcp://localhost:" + serve(file));
		start(r, new Warning(), new JPanel());
		Competitor boat = r.data.getCompetitorMap().get(RaceFixture.id(201));
		RaceFixture.await(() -> !r.race.getMarkPassInfoList(0).isEmpty(), 10000);

		// Halfway between latitude 0.005 at t0 + 10000 and 0.015 at t0 + 20000 lies 0.01.
		assertEquals(0.01, boat.getGPS(t0 + 15000).geo.getY(), 1e-9);
		// The last pos record, far later than the others, must leave the track at 0.015 rather
		// than pull it toward 0.5.
		assertEquals(0.015, boat.getGPS(t0 + 99000000).geo.getY(), 1e-9);
		assertEquals(new Date(t0 + 5000), r.race.getMarkPassInfoList(0).get(0).getPassTime());
		// The cp record gives mark 2 latitude 0.021 and longitude 0.01 from t0 + 60000, seen as
		// the point (0.01, 0.021).
		assertEquals(new Point2D.Double(0.01, 0.021), r.race.getCurrentRoute(null).get(1).getGeoPos(new Date(t0 + 60000)));
		// The route record names the unknown id 99, so the three-mark route from the parameters
		// stays.
		assertEquals(3, r.race.getCurrentRoute(null).size());
	}

	/** The parameter file's route names an unknown mark, so marks and positions come before any route. */
	@Test
	public void recordsBeforeAnyRouteAreKeptAndCountedOnceItComes() throws Exception {
		long t0 = RaceFixture.T0;
		File file = File.createTempFile("race", ".data");
		file.deleteOnExit();
		// The cp and marks records come before the route record, so they arrive while the race has
		// no route.
		Files.write(file.toPath(), Arrays.asList(
				"cp " + RaceFixture.id(2) + " 0 " + (t0 + 60000) + " 0.021 0.01",
				"marks " + RaceFixture.id(201) + " " + (t0 + 5000) + " " + RaceFixture.id(1) + "@" + (t0 + 5000),
				"route " + RaceFixture.ROUTE + " " + (t0 + 1000) + " " + RaceFixture.id(1) + " " + RaceFixture.id(2) + " " + RaceFixture.id(3)));
		PrintStream err = System.err;
		ByteArrayOutputStream skipped = new ByteArrayOutputStream();
		// Captures standard error so the end can check that no record was reported as skipped.
		System.setErr(new PrintStream(skipped, true));
		try {
			// The extra fourth route entry names the unknown id 99, which leaves the parameter
			// route empty.
			RaceFixture r = new RaceFixture(1, "Route1ControlPoint4UUID=" + RaceFixture.id(99), "StoredURI=tcp://localhost:" + serve(file));
			assertTrue(r.race.getCurrentRoute(null).isEmpty());
			start(r, new Warning(), new JPanel());
			RaceFixture.await(() -> !r.race.getMarkPassInfoList(0).isEmpty(), 10000);
			assertEquals(new Date(t0 + 5000), r.race.getMarkPassInfoList(0).get(0).getPassTime());
		} finally {
			// Restored in finally so later tests write to the real stream even when an assertion
			// fails.
			System.setErr(err);
		}
		assertFalse(skipped.toString(), skipped.toString().contains("Skipped record"));
	}

	@Test
	public void aLiveRecordAppendedToTheDataReachesTheTrack() throws Exception {
		File file = File.createTempFile("race", ".data");
		file.deleteOnExit();
		// The served file starts empty, and only live records are requested.
		RaceFixture r = new RaceFixture(1, "LiveURI=tcp://localhost:" + serve(file));
		AtomicBoolean connected = new AtomicBoolean();
		start(r, new TimerPanel(r.data.mtTimer) {
			@Override
			public void setLiveConnected(boolean live) {
				connected.set(live);
			}
		}, new Warning(), new JPanel());
		RaceFixture.await(connected::get, 10000);
		// the server takes the file's end as the start of the live records once it has the request
		Thread.sleep(500);
		long time = RaceFixture.T0 + 10000;
		// Appended after the wait, so this record comes through as a live record.
		Files.write(file.toPath(), Arrays.asList("pos " + RaceFixture.id(201) + " " + time + " 0.005 0.01 6 0"),
				StandardOpenOption.APPEND);
		Competitor boat = r.data.getCompetitorMap().get(RaceFixture.id(201));
		RaceFixture.await(() -> boat.getGPS(time) != null, 5000);
		assertEquals(new Point2D.Double(0.01, 0.005), boat.getGPS(time).geo);
	}

	@Test
	public void routesFollowTheIdPointAndTimeRules() throws Exception {
		RaceFixture r = new RaceFixture(1, "ControlPoint1Name=S");
		r.passed(1, 0);
		List<ControlPoint> route = r.race.getCurrentRoute(null);
		assertEquals("S", route.get(0).getShortName());
		List<UUID> startFinish = Arrays.asList(RaceFixture.id(1), RaceFixture.id(3));
		// A route id other than the race's route is ignored, and so is a route naming a control
		// point that does not exist.
		r.race.updateRoute(RaceFixture.id(999), startFinish, new Date(100));
		r.race.updateRoute(RaceFixture.ROUTE, Arrays.asList(RaceFixture.id(1), RaceFixture.id(99)), new Date(100));
		assertEquals(route, r.race.getCurrentRoute(null));

		// At the newer time 100 the route shrinks to its first and third points.
		r.race.updateRoute(RaceFixture.ROUTE, startFinish, new Date(100));
		assertEquals(Arrays.asList(route.get(0), route.get(2)), r.race.getCurrentRoute(null));
		// Time 99 is older than the applied 100, so this update is dropped and two points remain.
		r.race.updateRoute(RaceFixture.ROUTE, Arrays.asList(RaceFixture.id(1), RaceFixture.id(2), RaceFixture.id(3)), new Date(99));
		assertEquals(2, r.race.getCurrentRoute(null).size());

		CompetitorMarkPassInfo info = r.race.getMarkPassInfoList(0).get(0);
		r.race.updateRoute(RaceFixture.ROUTE, startFinish, new Date(100));
		// Reapplying the route keeps the existing mark-passing objects instead of rebuilding them.
		assertSame(info, r.race.getMarkPassInfoList(0).get(0));
	}

	@Test
	public void anErrorIsReportedOnlyAfterItPersistsForTheTimeout() throws Exception {
		RaceFixture r = new RaceFixture(1);
		Warning warning = new Warning();
		JPanel data = new JPanel();
		DataDistributer distributer = new DataDistributer(r.race, r.data.dataRegister, new StoredDataProgressBar(),
				new TimerPanel(r.data.mtTimer), warning, warning, data);
		// The first error only starts the timeout and reports nothing.
		distributer.storedDataError("refused");
		assertNull(warning.status);
		// Backdating the error by 5100 ms puts it past the timeout, so the next call reports it
		// and hides the data panel.
		distributer.storedErrorTime = System.currentTimeMillis() - 5100;
		distributer.storedDataError("refused");
		assertArrayEquals(new int[] { 0, 0, -1, -1 }, warning.status);
		assertFalse(data.isVisible());
		warning.status = null;
		// An error that persists after it was reported is not reported again.
		distributer.storedDataError("refused");
		assertNull(warning.status);
	}

	@Test
	public void theWarningReplacesTheDataViewAndItsButtonBringsItBack() throws Exception {
		int livePort = freePort(), storedPort = freePort();
		// The live port accepts the connection but never sends; nothing listens on the stored
		// port.
		try (ServerSocket live = new ServerSocket(livePort)) {
			RaceFixture r = new RaceFixture(1, "LiveURI=tcp://localhost:" + livePort, "StoredURI=tcp://localhost:" + storedPort);
			Warning warning = new Warning();
			JPanel data = new JPanel();
			long started = System.currentTimeMillis();
			start(r, warning, data);
			try (Socket client = live.accept()) {
				RaceFixture.await(() -> warning.status != null, 9000);
				// The warning may only appear after the errors have lasted at least 5000 ms.
				assertTrue(System.currentTimeMillis() - started >= 5000);
				assertArrayEquals(new int[] { 1, 2, livePort, storedPort }, warning.status);
				assertTrue(warning.isVisible());
				assertFalse(data.isVisible());
				((JButton) warning.getComponent(1)).doClick();
				// Clicking the warning's button, its component 1, hides the warning and shows the
				// data view again.
				assertFalse(warning.isVisible());
				assertTrue(data.isVisible());
			}
		}
	}
}
