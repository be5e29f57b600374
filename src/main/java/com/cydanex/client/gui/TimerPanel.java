/*
 * Shows and drives the clock. Its buttons and slider change the timer's mode and time, and as a
 * listener of that timer it redraws the time, mode and slider on every tick. The slider maps
 * 0..1000 linearly onto the event span and is used only when the event's end lies after its start.
 */
package com.cydanex.client.gui;

import com.cydanex.utils.TimeUtils;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

/**
 * The clock's view: time, mode, play/pause, live, a slider over the event, and whether live data
 * is connected.
 */
@SuppressWarnings("serial")
public class TimerPanel extends JPanel implements ITimeUpdateListener {
	private static final String[] MODES = { "Paused", "Playing", "Live", "Ended" };

	private final MTTimer timer;
	private final JLabel timeLabel = new JLabel();
	private final JLabel modeLabel = new JLabel();
	private final JLabel liveLabel = new JLabel();
	private final JSlider slider = new JSlider(0, 1000, 0);
	private boolean updating;

	public TimerPanel(MTTimer timer) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.timer = timer;
		JButton play = new JButton("Play/Pause");
		play.addActionListener(e -> timer.setTimerMode(timer.getTimerMode() == MTTimer.PLAYING ? MTTimer.PAUSED : MTTimer.PLAYING));
		JButton live = new JButton("Live");
		live.addActionListener(e -> timer.setTimerMode(MTTimer.LIVE));
		slider.addChangeListener(e -> {
			// Moving the slider to 250 in a ten-hour event sets the time two and a half hours in;
			// the multiplication comes before the division so whole steps are not lost to integer
			// rounding.
			if (!updating && timer.getEventEndTime() > timer.getEventStartTime())
				timer.setTime(timer.getEventStartTime() + (timer.getEventEndTime() - timer.getEventStartTime()) * slider.getValue() / 1000);
		});
		add(play);
		add(live);
		add(slider);
		add(timeLabel);
		add(modeLabel);
		add(liveLabel);
		setLiveConnected(false);
		timer.addTimeUpdateListener(this);
	}

	public void timeChanged(int timeType, long time) {
		SwingUtilities.invokeLater(() -> {
			timeLabel.setText(TimeUtils.formatDate(time) + " UTC");
			modeLabel.setText(MODES[timer.getTimerMode()]);
			long span = timer.getEventEndTime() - timer.getEventStartTime();
			if (span > 0) {
				// The flag keeps this programmatic move from reaching the slider listener, which
				// would call setTime and so pause a live clock.
				updating = true;
				slider.setValue((int) ((time - timer.getEventStartTime()) * 1000 / span));
				updating = false;
			}
		});
	}

	public void setLiveConnected(boolean connected) {
		SwingUtilities.invokeLater(() -> liveLabel.setText(connected ? "Live: connected" : "Live: disconnected"));
	}
}
