package com.cydanex.clientsail.data;

import com.cydanex.protocol.devices.WeatherAtPoint;
import com.tractrac.clientmodule.Race;
import com.tractrac.clientmodule.details.AttKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather readings of a race, attached to it under one shared key.
 */
public class WeatherData implements IWeatherData {
	private static final AttKey weatherKey = Race.newAttKey();

	private final List<WeatherAtPoint> readings = new ArrayList<WeatherAtPoint>();

	public static void setup(Race race) {
		race.setAttachment(weatherKey, new WeatherData());
	}

	/** The weather data that setup attached to the race. */
	public static WeatherData getWeatherData(Race race) {
		return (WeatherData) race.getAttachment(weatherKey);
	}

	public synchronized void add(WeatherAtPoint reading) {
		readings.add(reading);
	}

	/** The latest reading at or before the time of the station nearest the position; null if none. */
	public synchronized WeatherAtPoint getAt(long timestamp, double lat, double lon) {
		WeatherAtPoint best = null;
		double bestDist = Double.MAX_VALUE;
		for (WeatherAtPoint station : latestPerStation(timestamp)) {
			double dLat = station.getLat() - lat;
			double dLon = (station.getLon() - lon) * Math.cos(Math.toRadians(lat));
			double dist = dLat * dLat + dLon * dLon;
			if (dist < bestDist) {
				best = station;
				bestDist = dist;
			}
		}
		return best;
	}

	/** The mean of each station's latest reading at or before the time; null if none. */
	public synchronized WeatherAtPoint getAverage(long timestamp) {
		List<WeatherAtPoint> stations = latestPerStation(timestamp);
		if (stations.isEmpty())
			return null;
		double lat = 0, lon = 0, speed = 0, east = 0, north = 0, temperature = 0;
		for (WeatherAtPoint s : stations) {
			lat += s.getLat();
			lon += s.getLon();
			speed += s.getWindSpeed();
			east += Math.sin(Math.toRadians(s.getWindDirection()));
			north += Math.cos(Math.toRadians(s.getWindDirection()));
			temperature += s.getTemperature();
		}
		int n = stations.size();
		double direction = (Math.toDegrees(Math.atan2(east, north)) + 360) % 360;
		return new WeatherAtPoint(timestamp, lat / n, lon / n, speed / n, direction, temperature / n);
	}

	/** Each station's (position's) latest reading at or before the time. */
	private List<WeatherAtPoint> latestPerStation(long timestamp) {
		List<WeatherAtPoint> latest = new ArrayList<WeatherAtPoint>();
		for (WeatherAtPoint r : readings) {
			if (r.getTime() > timestamp)
				continue;
			WeatherAtPoint same = null;
			for (WeatherAtPoint l : latest)
				if (l.getLat() == r.getLat() && l.getLon() == r.getLon())
					same = l;
			if (same == null)
				latest.add(r);
			else if (r.getTime() >= same.getTime())
				latest.set(latest.indexOf(same), r);
		}
		return latest;
	}
}
