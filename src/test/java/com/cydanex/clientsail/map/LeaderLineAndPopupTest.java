package com.cydanex.clientsail.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.clientsail.MapLayerLeaderLine;
import com.cydanex.clientsail.data.RaceFixture;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.Test;

public class LeaderLineAndPopupTest {
	/** A 400 x 300 view at 10 m a pixel, centred on that point (degrees), at the time (ms after T0). */
	private static MTMapCanvas canvas(RaceFixture r, double lon, double lat, long time) {
		MTMapCanvas canvas = new MTMapCanvas(r.data.mapProj);
		canvas.setSize(400, 300);
		canvas.setVisibleArea(new Point2D.Double(lon, lat), new Point2D[0], true);
		canvas.timeChanged(0, RaceFixture.T0 + time);
		return canvas;
	}

	/** The bounds of what the layer paints over the canvas background inside the area; null if nothing. */
	private static Rectangle painted(IMapLayer layer, MTMapCanvas canvas, Rectangle area) {
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(canvas.getBackground());
		g.fillRect(0, 0, 400, 300);
		layer.drawMapLayer(g, canvas);
		Rectangle bounds = null;
		for (int x = area.x; x < area.x + area.width; x++)
			for (int y = area.y; y < area.y + area.height; y++)
				if (image.getRGB(x, y) != canvas.getBackground().getRGB())
					bounds = bounds == null ? new Rectangle(x, y, 1, 1) : bounds.union(new Rectangle(x, y, 1, 1));
		return bounds;
	}

	/** The leader is a quarter of the way up the 2226 m first leg, in the view's centre. */
	@Test
	public void theLeaderLineCrossesTheLegAtTheLeaderOnceAMarkIsPassed() throws Exception {
		RaceFixture r = new RaceFixture(1);
		r.pos(1, 100000, 0.005, 0.01);
		r.standings(100000);
		MapLayerLeaderLine layer = new MapLayerLeaderLine(r.race, r.results());
		MTMapCanvas canvas = canvas(r, 0.01, 0.005, 100000);
		assertNull(painted(layer, canvas, new Rectangle(0, 0, 400, 300)));

		r.passed(1, 0);
		r.standings(100000);
		for (int x : new int[] { 100, 200, 300 })
			assertNotNull("at x " + x, painted(layer, canvas, new Rectangle(x - 1, 149, 3, 3)));
		assertNull(painted(layer, canvas, new Rectangle(195, 80, 10, 60)));
	}

	/** The boat is up and left of the view's centre, so its popup opens down and right of it. */
	@Test
	public void aBoatSelectedForItsPopupGetsTheBoxAtItsPosition() throws Exception {
		RaceFixture r = new RaceFixture(1, "Popup1Column=Name", "Popup2Column=RowNumber", "Popup2Header=Pos");
		r.passed(1, 0);
		r.pos(1, 100000, 0.01, 0.01);
		r.standings(100000);
		List<Competitor> boats = new ArrayList<Competitor>(r.data.getCompetitorMap().values());
		MapLayerCompPopupSail layer = new MapLayerCompPopupSail(boats, null, r.race, r.data, 0);
		layer.readParams(r.data.params, "Popup");
		MTMapCanvas canvas = canvas(r, 0.02, 0, 100000);
		Rectangle all = new Rectangle(0, 0, 400, 300);
		assertNull(painted(layer, canvas, all));

		boats.get(0).setSelectedforpopup(true);
		// loads the frame's image, which the toolkit shares with the layer
		new ImageIcon(getClass().getResource("/com/cydanex/client/gui/res/box-top-left.png"));
		Rectangle box = painted(layer, canvas, all);
		// the boat is at (88.7, 38.7); the 105 pixel high frame hangs from there
		assertEquals(new Rectangle(88, 38, box.width, 105), box);
		assertTrue(box.toString(), box.width > 30);
	}
}
