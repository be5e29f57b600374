/*
 * Exercises MapLayerControlPointSail's automatic view on a 400 x 300 canvas: switching between
 * mark zoom and whole-leg view by progress along a leg, leaving the zoom untouched when the route
 * holds an unknown mark, and rotating the map so the first leg points up.
 */
package com.cydanex.clientsail.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.map.MarkerControlPointDoubleSail;
import com.cydanex.clientsail.data.RaceFixture;
import com.cydanex.clientsail.data.boatProgressDataGetter;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.UUID;

import org.junit.Test;

public class MapLayerControlPointSailTest {
	/**
	 * Each test builds the layer from the fixture's parameters, with rotation and auto-produce
	 * switched on. The canvas size is set here because the view is computed from it.
	 */
	private static MapLayerControlPointSail layer(RaceFixture r, MTMapCanvas canvas) {
		MapLayerControlPointSail layer = new MapLayerControlPointSail(r.race, new MarkerControlPointDoubleSail(10),
				new boatProgressDataGetter(r.data.eventClassesMap, r.race));
		layer.readParams(r.data.params);
		layer.setControlRotationAndAutoProduce(true);
		canvas.setSize(400, 300);
		canvas.setAutoProduce(true);
		return layer;
	}

	/** The second leg is half as long as the first; APmarkSwitch moves the thresholds to 0.2 and 0.8. */
	@Test
	public void viewAlongAShorterLaterLegFollowsThatLeg() throws Exception {
		RaceFixture r = new RaceFixture(1, "APmarkSwitch=0.2");
		// Passing the first marks puts the boat on the second leg before the positions below are
		// fed in.
		r.passed(1, 0, 300000);
		MTMapCanvas canvas = new MTMapCanvas(r.data.mapProj);
		MapLayerControlPointSail layer = layer(r, canvas);
		Graphics2D g = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
		double[] lons = { 0.0115, 0.015, 0.0185 };
		String[] views = { "MarkZoom", "WholeLeg", "MarkZoom" };
		// The positions step along the leg one second apart. Only the middle one lies between the
		// 0.2 and 0.8 thresholds, so only it gets WholeLeg.
		for (int i = 0; i < lons.length; i++) {
			long t = 400000 + i * 1000;
			r.pos(1, t, 0.02, lons[i]);
			r.standings(t);
			layer.timeChanged(0, RaceFixture.T0 + t);
			layer.drawMapLayer(g, canvas);
			// The cast selects String.valueOf(Object), so a null state compares as "null" and any
			// other state compares as its toString.
			assertEquals("at lon " + lons[i], views[i], String.valueOf((Object) layer.getProgresState()));
		}
	}

	/** A parameter route with an unknown mark is refused: the zoom is left as it is. */
	@Test
	public void withoutARouteTheZoomIsLeftAlone() throws Exception {
		// The fourth route point refers to an id that is not a known control point.
		RaceFixture r = new RaceFixture(1, "Route1ControlPoint4UUID=" + new UUID(0, 99));
		r.standings(1000);
		MTMapCanvas canvas = new MTMapCanvas(r.data.mapProj);
		MapLayerControlPointSail layer = layer(r, canvas);
		// The transform is captured before drawing. Its determinant depends only on scale, so this
		// checks the zoom and ignores rotation.
		AffineTransform view = canvas.getProjToViewTransform();
		layer.drawMapLayer(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics(), canvas);
		assertEquals(view.getDeterminant(), canvas.getProjToViewTransform().getDeterminant(), 1e-12);
	}

	/** First leg east, second leg back north-west: the map turns the first leg up. */
	@Test
	public void legDirectionsAreRelativeToTheFirstLeg() throws Exception {
		// Moving the second control point to (0, 0.03) makes the first leg run due east.
		RaceFixture r = new RaceFixture(1, "ControlPoint2Mark1Lat=0", "ControlPoint2Mark1Lon=0.03");
		r.passed(1, 0);
		assertEquals(Math.PI / 2, r.race.getMainDirection(), 1e-9);
		// The first leg is 0 by definition, and the second leg is expressed relative to the first.
		assertArrayEquals(new double[] { 0, Math.toDegrees(Math.atan2(-1, 2)) - 90 }, r.race.getLegDirections(), 1e-6);
		MTMapCanvas canvas = new MTMapCanvas(r.data.mapProj);
		r.standings(1000);
		layer(r, canvas).drawMapLayer(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics(), canvas);
		// The canvas rotates by minus the main direction, which turns the eastward first leg up.
		assertEquals(-Math.PI / 2, canvas.getMapRotation(), 1e-9);
	}
}
