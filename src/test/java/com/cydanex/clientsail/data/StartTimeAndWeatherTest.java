/*
 * Checks three behaviours: a poller that copies a start time, in seconds, from a file into a
 * timer; a playing timer that stops at the race end; and weather lookups by nearest station and by
 * the average of each station's latest reading.
 */
package com.cydanex.clientsail.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydanex.client.gui.MTTimer;
import com.cydanex.protocol.devices.WeatherAtPoint;
import com.tractrac.clientmodule.Event;
import com.tractrac.clientmodule.Race;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StartTimeAndWeatherTest {
	@Test
	public void theStartTimeFileSetsTheRaceStartAndAnEmptyFileClearsIt() throws Exception {
		File file = File.createTempFile("start", ".txt");
		file.deleteOnExit();
		// The file holds seconds, so the timer must read 1780315320000 ms.
		Files.write(file.toPath(), "1780315320\n".getBytes());
		MTTimer timer = new MTTimer(0, 0, 0);
		StartTimeFilePoller poller = new StartTimeFilePoller(file.toURI().toURL(), timer);
		poller.setDaemon(true);
		poller.start();
		RaceFixture.await(() -> timer.getRaceStartTime() != 0, 5000);
		assertEquals(1780315320000L, timer.getRaceStartTime());
		Files.write(file.toPath(), new byte[0]);
		// The interrupt comes only after the empty write, so any read it prompts sees the cleared
		// file.
		poller.interrupt();
		RaceFixture.await(() -> timer.getRaceStartTime() == 0, 5000);
		assertEquals(0, timer.getRaceStartTime());
	}

	@Test
	public void aPlayingClockStopsAtTheRaceEndAsEnded() throws Exception {
		RaceFixture r = new RaceFixture(1);
		long end = RaceFixture.T0 + 2000;
		r.race.setEndTime(end);
		MTTimer timer = r.data.mtTimer;
		timer.start();
		// The clock starts 300 ms before the end, and the test checks that it stops exactly at the
		// end rather than past it.
		timer.setTime(end - 300);
		timer.setTimerMode(MTTimer.PLAYING);
		RaceFixture.await(() -> timer.getTimerMode() == MTTimer.ENDED, 5000);
		assertEquals(MTTimer.ENDED, timer.getTimerMode());
		assertEquals(end, timer.getRaceTime());
	}

	@Test
	public void weatherAnswersFromTheNearestStationAndTheAverageOfTheLatestReadings() {
		Race race = new Race(new Event());
		WeatherData.setup(race);
		WeatherData weather = WeatherData.getWeatherData(race);
		// An empty store answers null.
		assertNull(weather.getAt(1000, 54, 10));
		assertNull(weather.getAverage(1000));
		weather.add(new WeatherAtPoint(100, 54.0, 10.0, 10, 350, 14));
		weather.add(new WeatherAtPoint(200, 54.0, 10.0, 12, 350, 16));
		weather.add(new WeatherAtPoint(150, 54.1, 10.2, 8, 10, 18));
		// The query point lies closest to the station at (54.1, 10.2), whose only reading gives
		// speed 8.
		assertEquals(8, weather.getAt(160, 54.09, 10.19).getWindSpeed(), 0);
		// The nearest station is the one at (54.0, 10.0), and the latest reading at or before 160
		// is the one at 100 with speed 10, because 200 is later.
		assertEquals(10, weather.getAt(160, 54.0, 10.01).getWindSpeed(), 0);
		// At 250 the latest readings are (12, 350°, 16) and (8, 10°, 18), which average to speed
		// 10 and temperature 17. The directions 350° and 10° average to 0°, so the cosine is
		// checked instead of the angle.
		WeatherAtPoint average = weather.getAverage(250);
		assertEquals(10, average.getWindSpeed(), 1e-9);
		assertEquals(1, Math.cos(Math.toRadians(average.getWindDirection())), 1e-9);
		assertEquals(17, average.getTemperature(), 1e-9);
	}
}
