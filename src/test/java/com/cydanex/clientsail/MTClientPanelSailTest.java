/*
 * Loads the sample parameter file into a sail client panel and checks the parsed route and the
 * progress bar. It then drives the state strings that getState and setState exchange, each made of
 * a mode digit, a space and a time in epoch milliseconds.
 */
package com.cydanex.clientsail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydanex.client.data.ControlPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MTClientPanelSailTest {
	private static final long EVENT_START = 1780315200000L;

	@Test
	public void loadsTheSampleAndKeepsItsStateThroughThePageScriptCalls() throws Exception {
		MTClientPanelSail panel = new MTClientPanelSail(new JPanel());
		JProgressBar bar = new JProgressBar(0, 1000);
		panel.MTClientPanelSailLoad(Collections.singletonList(new File("sample/race.params").toURI().toURL()), new JLabel(), bar);
		List<String> route = new ArrayList<String>();
		for (ControlPoint cp : panel.getBoatRaceData().getCurrentRoute(null))
			route.add(cp.getName());
		assertEquals(List.of("Start", "Windward", "Wing", "Finish"), route);
		// the progress is shown on the event thread
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(900, bar.getValue());

		panel.postViewInit();
		// Right after postViewInit the state is mode 0 at the event start; mode 1 below means
		// playing.
		assertEquals("0 " + EVENT_START, panel.getState());
		assertEquals("2026-06-01 12:00:00", panel.getCurrentTime());
		panel.setState("1 " + (EVENT_START + 60000));
		// Gives the playing clock time to move past the time it was set to.
		Thread.sleep(600);
		String playing = panel.getState();
		assertTrue(playing, playing.startsWith("1 ") && Long.parseLong(playing.substring(2)) > EVENT_START + 60000);
		panel.pauseClient();
		String paused = panel.getState();
		Thread.sleep(600);
		// Once paused, the time must not advance.
		assertEquals(paused, panel.getState());
		// Setting a state that was read earlier restores it exactly.
		panel.setState(playing);
		assertEquals(playing, panel.getState());
	}
}
