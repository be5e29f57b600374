package com.cydanex.client.data;

import java.awt.Color;
import java.util.UUID;

import javax.swing.ImageIcon;

/**
 * A tracked boat, or a hidden helper competitor that carries a control-point track.
 */
public class Competitor implements Comparable<Competitor> {
	private final UUID id;
	private final String name;
	private final String shortName;
	private final String classUUID;
	private Color color = Color.BLACK;
	private double handicapToT = 1;
	private double handicapToD = 0;
	private ImageIcon compImage;
	private volatile boolean selectedforpopup;
	private GPSDataSet gpsDataSet;
	private long startTime;
	private volatile GPSPos currentGPS;

	/** A hidden competitor for a control-point end. */
	public Competitor() {
		this(UUID.randomUUID(), "", "", null);
	}

	public Competitor(UUID id, String name, String shortName, String classUUID) {
		this.id = id;
		this.name = name;
		this.shortName = shortName;
		this.classUUID = classUUID;
	}

	/** Orders by name, then by id, so popups draw in a stable order. */
	public int compareTo(Competitor other) {
		int c = name.compareTo(other.name);
		return c != 0 ? c : id.compareTo(other.id);
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	/** The boat class UUID as a string; null when there is no class. */
	public String getClassUUID() {
		return classUUID;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean isSelectedforpopup() {
		return selectedforpopup;
	}

	public void setSelectedforpopup(boolean selectedforpopup) {
		this.selectedforpopup = selectedforpopup;
	}

	/** Optional picture shown in the popup; null if none. */
	public ImageIcon getCompImage() {
		return compImage;
	}

	public void setCompImage(ImageIcon compImage) {
		this.compImage = compImage;
	}

	/** Time-on-time factor, a multiplier. */
	public double getHandicapToT() {
		return handicapToT;
	}

	/** Time-on-distance factor, seconds per nautical mile. */
	public double getHandicapToD() {
		return handicapToD;
	}

	public void setHandicaps(double handicapToT, double handicapToD) {
		this.handicapToT = handicapToT;
		this.handicapToD = handicapToD;
	}

	public GPSDataSet getGPSDataSet() {
		return gpsDataSet;
	}

	public void setGPSDataSet(GPSDataSet dataSet) {
		this.gpsDataSet = dataSet;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/** Maps a timer tick to this competitor's clock time; type 0 is absolute clock time. */
	public long getClockTimeFromTimeVal(int timeType, long timeVal) {
		return timeType == 0 ? timeVal : startTime + timeVal;
	}

	/** Position at the given time (ms); null if unknown. */
	public GPSPos getGPS(long time) {
		return gpsDataSet == null ? null : gpsDataSet.getGPS(time);
	}

	/** Computes and keeps the position at the current clock time. */
	public GPSPos getCurrentGPS(long clockTime) {
		currentGPS = getGPS(clockTime);
		return currentGPS;
	}

	/** Position at the current clock time, as last computed; null if none. */
	public GPSPos getCurrentGPS() {
		return currentGPS;
	}

	@Override
	public String toString() {
		return name;
	}
}
