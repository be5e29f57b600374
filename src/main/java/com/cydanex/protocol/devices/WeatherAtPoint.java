package com.cydanex.protocol.devices;

/**
 * A weather reading at a point and time: wind in knots and degrees from north, temperature in
 * degrees Celsius.
 */
public class WeatherAtPoint {
	private final long time;
	private final double lat;
	private final double lon;
	private final double windSpeed;
	private final double windDirection;
	private final double temperature;

	public WeatherAtPoint(long time, double lat, double lon, double windSpeed, double windDirection, double temperature) {
		this.time = time;
		this.lat = lat;
		this.lon = lon;
		this.windSpeed = windSpeed;
		this.windDirection = windDirection;
		this.temperature = temperature;
	}

	public long getTime() {
		return time;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public double getWindSpeed() {
		return windSpeed;
	}

	public double getWindDirection() {
		return windDirection;
	}

	public double getTemperature() {
		return temperature;
	}
}
