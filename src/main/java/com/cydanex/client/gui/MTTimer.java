package com.cydanex.client.gui;

import com.cydanex.utils.TimeUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Timer;

/**
 * The client's race and replay clock, in epoch milliseconds UTC. A Swing timer ticks a few times a
 * second and hands the clock time to every listener.
 */
public class MTTimer {
	public static final int PAUSED = 0;
	public static final int PLAYING = 1;
	public static final int LIVE = 2;
	public static final int ENDED = 3;

	private final List<ITimeUpdateListener> listeners = new CopyOnWriteArrayList<ITimeUpdateListener>();
	private final long eventStartTime;
	private final long eventEndTime;
	private volatile long raceStartTime;
	private volatile long raceEndTime;
	private volatile long offset;
	private volatile long time;
	private volatile int mode = PAUSED;
	private long lastTick;
	private final Timer swingTimer = new Timer(250, e -> tick());

	public MTTimer(long eventStartTime, long eventEndTime, long raceStartTime) {
		this.eventStartTime = eventStartTime;
		this.eventEndTime = eventEndTime;
		this.raceStartTime = raceStartTime;
		this.time = eventStartTime;
	}

	/** Starts ticking: live when the clock is inside the event, else paused at the event start. */
	public void start() {
		long now = getClientTime();
		if (now >= eventStartTime && (eventEndTime <= 0 || now <= eventEndTime))
			setTimerMode(LIVE);
		else
			setTime(eventStartTime);
		swingTimer.start();
	}

	private synchronized void tick() {
		long now = getClientTime();
		if (mode == LIVE) {
			time = now;
		} else if (mode == PLAYING) {
			time += now - lastTick;
			long end = raceEndTime > 0 ? raceEndTime : eventEndTime;
			if (end > 0 && time >= end) {
				time = end;
				mode = ENDED;
			}
		}
		lastTick = now;
		fire();
	}

	private void fire() {
		for (ITimeUpdateListener listener : listeners)
			listener.timeChanged(0, time);
	}

	public void addTimeUpdateListener(ITimeUpdateListener listener) {
		listeners.add(listener);
	}

	/** Syncs the clock to the server UTC time. */
	public void calibrateTimer(long utcTime) {
		offset = utcTime - TimeUtils.getUTCTime();
	}

	/** The calibrated local time. */
	public long getClientTime() {
		return TimeUtils.getUTCTime() + offset;
	}

	/** The clock's current time. */
	public long getRaceTime() {
		return time;
	}

	/** Moves the clock; a live or ended clock is paused there. */
	public synchronized void setTime(long time) {
		this.time = time;
		if (mode != PLAYING)
			mode = PAUSED;
		fire();
	}

	public int getTimerMode() {
		return mode;
	}

	public synchronized void setTimerMode(int mode) {
		this.mode = mode;
		lastTick = getClientTime();
		tick();
	}

	public long getEventStartTime() {
		return eventStartTime;
	}

	/** Zero or less when unset. */
	public long getEventEndTime() {
		return eventEndTime;
	}

	/** Zero means unknown. */
	public long getRaceStartTime() {
		return raceStartTime;
	}

	public void setRaceStartTime(long time) {
		raceStartTime = time;
	}

	/** The replay ends here when set, else at the event end. */
	public void setRacelEndTime(long time) {
		raceEndTime = time;
	}
}
