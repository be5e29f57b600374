/*
 * Supplies weather for a timestamp, either at a latitude and longitude or as an average.
 */
package com.cydanex.clientsail.data;

import com.cydanex.protocol.devices.WeatherAtPoint;

public interface IWeatherData {
	WeatherAtPoint getAt(long timestamp, double lat, double lon);

	WeatherAtPoint getAverage(long timestamp);
}
