package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.map.IMapProj;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * A position track, sorted by time; fixes are projected with the event projection.
 */
public class GPSDataSet {
	private final IMapProj mapProj;
	private final List<GPSPos> fixes = new ArrayList<GPSPos>();
	private final List<Predicate<GPSPos>> filters = new ArrayList<Predicate<GPSPos>>();

	public GPSDataSet(IMapProj mapProj) {
		this.mapProj = mapProj;
	}

	/** A fix is kept only when every registered filter accepts it. */
	public void registerGPSFilter(Predicate<GPSPos> filter) {
		filters.add(filter);
	}

	/** Adds a fix; one at the same time as an existing fix replaces it. */
	public synchronized void add(long time, PositionCompressed position) {
		Point2D geo = new Point2D.Double(position.getLon(), position.getLat());
		GPSPos pos = new GPSPos(geo, mapProj.geoToProj(IMapProj.toRadians(geo)), new Date(time),
				position.getSpeed(), position.getDirection());
		for (Predicate<GPSPos> filter : filters)
			if (!filter.test(pos))
				return;
		int i = indexAfter(time);
		if (i > 0 && fixes.get(i - 1).sampletime.getTime() == time)
			fixes.set(i - 1, pos);
		else
			fixes.add(i, pos);
	}

	/** Null before the first fix, the last fix after the last one, else interpolated. */
	public synchronized GPSPos getGPS(long time) {
		int i = indexAfter(time);
		if (i == 0)
			return null;
		GPSPos a = fixes.get(i - 1);
		if (i == fixes.size() || a.sampletime.getTime() == time)
			return a;
		GPSPos b = fixes.get(i);
		double f = (double) (time - a.sampletime.getTime()) / (b.sampletime.getTime() - a.sampletime.getTime());
		Point2D geo = new Point2D.Double(a.geo.getX() + f * (b.geo.getX() - a.geo.getX()),
				a.geo.getY() + f * (b.geo.getY() - a.geo.getY()));
		Point2D proj = new Point2D.Double(a.proj.getX() + f * (b.proj.getX() - a.proj.getX()),
				a.proj.getY() + f * (b.proj.getY() - a.proj.getY()));
		return new GPSPos(geo, proj, new Date(time), a.speed + f * (b.speed - a.speed), a.direction);
	}

	/** The index of the first fix later than time. */
	private int indexAfter(long time) {
		int lo = 0, hi = fixes.size();
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (fixes.get(mid).sampletime.getTime() <= time)
				lo = mid + 1;
			else
				hi = mid;
		}
		return lo;
	}
}
