/*
 * Builds the whole sailing client in one load pass and then runs it. The load reads the parameters
 * and builds the race data, map layers, per-class result tables, clock panel and connection
 * warning in that order, advancing a progress bar as it goes, and finally starts the data
 * connection; any exception stops the pass and shows an error label instead. postViewInit must
 * follow a load: it fits the map to the course and starts the clock, whose ticks drive the map
 * repaints and table refreshes. The state methods save and restore the clock's mode and time as
 * text.
 */
package com.cydanex.clientsail;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.ControlPoint;
import com.cydanex.client.data.ControlPointVariableDouble;
import com.cydanex.client.data.EventClass;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;
import com.cydanex.client.gui.ColumnCompetitorColorMarker;
import com.cydanex.client.gui.ConnectionWarning;
import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.gui.OverLayoutManager;
import com.cydanex.client.gui.StoredDataProgressBar;
import com.cydanex.client.gui.TimerPanel;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.client.map.Marker;
import com.cydanex.client.map.MarkerControlPointDoubleSail;
import com.cydanex.clientsail.data.BoatRaceData;
import com.cydanex.clientsail.data.DataDistributer;
import com.cydanex.clientsail.data.ResultListBoat;
import com.cydanex.clientsail.data.StartTimeFilePoller;
import com.cydanex.clientsail.data.boatProgressDataGetter;
import com.cydanex.clientsail.map.MapLayerCompPopupSail;
import com.cydanex.clientsail.map.MapLayerControlPointSail;
import com.cydanex.map.IMapProj;
import com.cydanex.utils.TimeUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The main client panel, shared by the frame and the applet: the map with its layers, the result
 * table of each class, the clock, and the data connection.
 */
@SuppressWarnings("serial")
public class MTClientPanelSail extends JPanel {
	private static final Logger log = Logger.getLogger(MTClientPanelSail.class);

	/**
	 * The container whose cursor shows waiting while loading runs.
	 */
	private final Container owner;
	/**
	 * Null until a load has reached the race-data step; postViewInit returns early while it is
	 * null.
	 */
	private ClientEventRaceData raceData;
	private BoatRaceData boatRaceData;
	private MTMapCanvas canvas;

	public MTClientPanelSail(Container owner) {
		super(new BorderLayout());
		this.owner = owner;
	}

	/** Reads the parameter files and builds the client, reporting progress 0..1000. */
	public void MTClientPanelSailLoad(List<URL> paramUrls, JLabel loadingLabel, JProgressBar progressBar) {
		// The wait cursor is reset in the finally block, after success and failure alike.
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			step(loadingLabel, progressBar, "Reading parameters", 100);
			ClientParameters params = new ClientParameters(paramUrls);

			step(loadingLabel, progressBar, "Building race data", 300);
			raceData = new ClientEventRaceData(params);
			boatRaceData = new BoatRaceData(raceData);
			boatRaceData.parseControlPoints(params);
			boatRaceData.parseParameterRoute(params);
			boatRaceData.showControlPoints();
			MTTimer timer = raceData.mtTimer;

			step(loadingLabel, progressBar, "Building map", 500);
			// Only the exact value 1 turns the automatic camera on; a missing or any other value
			// leaves it off.
			boolean autoProduce = "1".equals(params.getParameter("AutoProduce"));
			canvas = new MTMapCanvas(raceData.mapProj);
			canvas.setAutoProduce(autoProduce);
			canvas.setPreferredSize(new Dimension(600, 500));
			// One leader-line layer per class; a result list that is not a ResultListBoat throws
			// here, and the catch below ends the load.
			for (EventClass ec : raceData.eventClassesMap.values())
				canvas.addLayer(new MapLayerLeaderLine(boatRaceData, (ResultListBoat) ec.getResultList()));
			// When the parameters are absent, the defaults are a 10 m mark radius, font size 12
			// and label offset 7; the casts drop fractions, so 12.9 becomes 12.
			MapLayerControlPointSail controlPointLayer = new MapLayerControlPointSail(boatRaceData,
					new MarkerControlPointDoubleSail(number(params, "MarkRadius", 10)),
					new boatProgressDataGetter(raceData.eventClassesMap, boatRaceData),
					"1".equals(params.getParameter("MarkYellowHighlight")),
					(int) number(params, "MarkFontSize", 12), (int) number(params, "MarkLabelOffset", 7));
			controlPointLayer.readParams(params);
			controlPointLayer.setControlRotationAndAutoProduce(autoProduce);
			timer.addTimeUpdateListener(controlPointLayer);
			canvas.addLayer(controlPointLayer);
			// A copy of the competitors taken at load time, shared by the boat layer and the popup
			// layer.
			List<Competitor> competitors = new ArrayList<Competitor>(raceData.getCompetitorMap().values());
			canvas.addLayer(new BoatLayer(competitors));
			MapLayerCompPopupSail popupLayer = new MapLayerCompPopupSail(competitors, null, boatRaceData, raceData, 0);
			popupLayer.readParams(params, "Popup");
			canvas.addLayer(popupLayer);
			// Listeners run in the order they were added, so the control-point layer hears each
			// tick before the canvas asks for a repaint.
			timer.addTimeUpdateListener(canvas);

			step(loadingLabel, progressBar, "Building result tables", 700);
			JPanel tables = new JPanel();
			tables.setLayout(new BoxLayout(tables, BoxLayout.Y_AXIS));
			for (EventClass ec : raceData.eventClassesMap.values())
				tables.add(resultTable(ec));
			// A resize weight of 1 gives all extra width to the map side.
			JSplitPane data = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, canvas, new JScrollPane(tables));
			data.setResizeWeight(1);
			ConnectionWarning warning = new ConnectionWarning();
			// Stacks the data view and the warning panel over the same area; the warning starts
			// hidden.
			JPanel center = new JPanel(new OverLayoutManager(0));
			center.add(data);
			center.add(warning);
			TimerPanel timerPanel = new TimerPanel(timer);
			StoredDataProgressBar storedBar = new StoredDataProgressBar();
			JPanel bottom = new JPanel(new BorderLayout());
			bottom.add(timerPanel, BorderLayout.CENTER);
			bottom.add(storedBar, BorderLayout.SOUTH);
			add(center, BorderLayout.CENTER);
			add(bottom, BorderLayout.SOUTH);

			step(loadingLabel, progressBar, "Connecting to the data server", 900);
			DataDistributer.startDataController(raceData, boatRaceData, storedBar, timerPanel, warning, warning, data);
			// The URL is resolved by the parameters object, and the poller runs as a daemon
			// thread, so it does not keep the JVM alive once the other threads end.
			if (params.isParameter("StartTimeURL")) {
				StartTimeFilePoller poller = new StartTimeFilePoller(params.resolve(params.getParameter("StartTimeURL")), timer);
				poller.setDaemon(true);
				poller.start();
			}
		} catch (Exception e) {
			log.error("Loading failed", e);
			add(new JLabel("Loading failed: " + e.getMessage(), JLabel.CENTER));
		} finally {
			owner.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Logs at once on the calling thread, while the label and bar change later on the event
	 * dispatch thread.
	 */
	private static void step(JLabel label, JProgressBar bar, String text, int progress) {
		log.info(text);
		SwingUtilities.invokeLater(() -> {
			label.setText(text + "...");
			bar.setValue(progress);
		});
	}

	private static double number(ClientParameters params, String key, double defaultValue) {
		return params.isParameter(key) ? params.getParameterDouble(key) : defaultValue;
	}

	/** The result table of a class; clicking a row toggles that boat's popup. */
	private JComponent resultTable(EventClass ec) {
		ResultListBoat results = (ResultListBoat) ec.getResultList();
		Vector<IColumnData> columns = results.getColumnData();
		// Model column i is result-list column i, so the widths and renderers set below line up by
		// index.
		ResultTableModel model = new ResultTableModel(results);
		JTable table = new JTable(model);
		for (int i = 0; i < columns.size(); i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(columns.get(i).getWidth());
			if (columns.get(i) instanceof ColumnCompetitorColorMarker)
				table.getColumnModel().getColumn(i).setCellRenderer(new MarkerRenderer(((ColumnCompetitorColorMarker) columns.get(i)).getMarker()));
		}
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// rowAtPoint gives -1 below the last row; no row sorter is installed, so the view
				// row indexes the model's rows directly.
				int row = table.rowAtPoint(e.getPoint());
				if (row >= 0) {
					Competitor competitor = model.rows.get(row).getCompetitor();
					competitor.setSelectedforpopup(!competitor.isSelectedforpopup());
					// Repaints at once rather than waiting for the next clock tick.
					canvas.repaint();
				}
			}
		});
		// Every clock tick queues a refresh on the event dispatch thread, which replaces the rows
		// and redraws the whole table.
		raceData.mtTimer.addTimeUpdateListener((type, time) -> SwingUtilities.invokeLater(model::refresh));
		JScrollPane scroll = new JScrollPane(table);
		scroll.setBorder(BorderFactory.createTitledBorder(ec.getName()));
		// The height allows 18 pixels per boat plus 40, with at least one row: 12 boats give 256
		// pixels.
		scroll.setPreferredSize(new Dimension(300, 40 + 18 * Math.max(ec.getCompetitors().size(), 1)));
		return scroll;
	}

	/** The rows of a result list, the copy that getResults gives on each refresh. */
	private static class ResultTableModel extends AbstractTableModel {
		private final ResultListBoat results;
		/**
		 * Empty until the first tick; getValueAt and the click handler read whichever list is
		 * current.
		 */
		private List<IResultItem> rows = new ArrayList<IResultItem>();

		ResultTableModel(ResultListBoat results) {
			this.results = results;
		}

		void refresh() {
			rows = results.getResults();
			fireTableDataChanged();
		}

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return results.getColumnData().size();
		}

		@Override
		public String getColumnName(int column) {
			Object header = results.getColumnData().get(column).getHeader();
			// A null header shows as an empty column title.
			return header == null ? "" : header.toString();
		}

		public Object getValueAt(int row, int column) {
			return results.getColumnData().get(column).getValue(rows.get(row));
		}
	}

	/** Draws a colour value with the column's marker. */
	private static class MarkerRenderer extends DefaultTableCellRenderer {
		private final Marker marker;
		private Color color;

		MarkerRenderer(Marker marker) {
			this.marker = marker;
		}

		@Override
		protected void setValue(Object value) {
			// The cell shows no text; its value is kept as the colour that paintComponent hands to
			// the marker.
			color = (Color) value;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The default painting runs first for the background and selection, then the marker is
			// drawn centred in the cell.
			marker.draw((Graphics2D) g, color, getWidth() / 2.0, getHeight() / 2.0);
		}
	}

	/** Draws each boat with a Marker in its colour at its current position, with its short name. */
	private static class BoatLayer implements IMapLayer {
		private final List<Competitor> competitors;
		private final Marker marker = new Marker();
		private boolean visible = true;

		BoatLayer(List<Competitor> competitors) {
			this.competitors = competitors;
		}

		public void drawMapLayer(Graphics2D g, MTMapCanvas canvas) {
			for (Competitor competitor : competitors) {
				GPSPos pos = competitor.getCurrentGPS();
				// Boats without a current position are not drawn.
				if (pos == null)
					continue;
				Point2D p = canvas.getProjToViewTransform().transform(pos.proj, null);
				marker.draw(g, competitor.getColor(), p.getX(), p.getY());
				g.setPaint(Color.BLACK);
				// The short name sits 8 pixels right of and 4 pixels below the marker centre.
				g.drawString(String.valueOf(competitor.getShortName()), (int) p.getX() + 8, (int) p.getY() + 4);
			}
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public int getZOrder() {
			// Drawn after every visible layer with a lower z-order.
			return 90;
		}

		public boolean isStatic() {
			return false;
		}
	}

	/** Fits the map to the course and starts the clock. */
	public void postViewInit() {
		if (raceData == null)
			return;
		MTTimer timer = raceData.mtTimer;
		Date at = new Date(timer.getEventStartTime());
		List<Point2D> geo = new ArrayList<Point2D>();
		// The course as it stands at the event start sets the initial view.
		for (ControlPoint cp : boatRaceData.getCurrentRoute(at)) {
			// A two-ended control point adds the positions of both ends at that time; a missing
			// position is skipped, as is a single point without a geographic position.
			if (cp instanceof ControlPointVariableDouble) {
				addGeo(geo, ((ControlPointVariableDouble) cp).getComp1().getGPS(at.getTime()));
				addGeo(geo, ((ControlPointVariableDouble) cp).getComp2().getGPS(at.getTime()));
			} else {
				Point2D pos = cp.getGeoPos(at);
				if (pos != null)
					geo.add(pos);
			}
		}
		if (!geo.isEmpty()) {
			// The centre is the plain mean of the degrees: marks at longitudes 10.0 and 10.2
			// centre on 10.1.
			double lon = 0, lat = 0;
			Point2D[] proj = new Point2D[geo.size()];
			for (int i = 0; i < proj.length; i++) {
				lon += geo.get(i).getX() / proj.length;
				lat += geo.get(i).getY() / proj.length;
				proj[i] = raceData.mapProj.geoToProj(IMapProj.toRadians(geo.get(i)));
			}
			// Adherent, so the scale fits these points exactly rather than keeping the current
			// one.
			canvas.setVisibleArea(new Point2D.Double(lon, lat), proj, true);
		}
		// The clock starts even when no course point was found.
		timer.start();
	}

	private static void addGeo(List<Point2D> geo, GPSPos pos) {
		if (pos != null)
			geo.add(pos.geo);
	}

	public BoatRaceData getBoatRaceData() {
		return boatRaceData;
	}

	/** The clock's time. */
	public String getCurrentTime() {
		return TimeUtils.formatDate(raceData.mtTimer.getRaceTime());
	}

	/** The calibrated local time. */
	public String getClientTime() {
		return TimeUtils.formatDate(raceData.mtTimer.getClientTime());
	}

	/** The timer mode and time: "mode timeMillis". */
	public String getState() {
		// A playing clock at 5000 ms reads "1 5000".
		return raceData.mtTimer.getTimerMode() + " " + raceData.mtTimer.getRaceTime();
	}

	/** Applies a state that getState gave. */
	public void setState(String state) {
		String[] parts = state.trim().split("\\s+");
		// The time goes first because setTime pauses a clock that is not playing; the mode set
		// after it then holds, and in live mode its tick replaces the time with the calibrated
		// local time.
		raceData.mtTimer.setTime(Long.parseLong(parts[1]));
		raceData.mtTimer.setTimerMode(Integer.parseInt(parts[0]));
	}

	public void pauseClient() {
		// The tick that setTimerMode runs leaves a paused time unchanged and only notifies the
		// listeners.
		raceData.mtTimer.setTimerMode(MTTimer.PAUSED);
	}
}
