/*
 * Connects a DataController's live and stored race feeds to the client: startDataController builds
 * an instance, subscribes its four callbacks and starts the controller on its own thread. Each
 * callback casts the attachment and payload and passes them to the BoatRaceData or the GPS
 * handler. Stored (non-live) data also clears the pending stored error. Connection and stored-data
 * errors stamp an error time, and applyTimeoutStatus swaps the data components for the warning
 * component once an error is older than five seconds. buttonPressed swaps them back.
 */
package com.cydanex.clientsail.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.IGPSDataHandler;
import com.cydanex.client.gui.ConnectionWarning;
import com.cydanex.client.gui.StoredDataProgressBar;
import com.cydanex.client.gui.TimerPanel;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.utils.Duration;
import com.cydanex.utils.TimeUtils;
import com.tractrac.clientmodule.ControlPoint;
import com.tractrac.clientmodule.Event;
import com.tractrac.clientmodule.Race;
import com.tractrac.clientmodule.RaceCompetitor;
import com.tractrac.clientmodule.Route;
import com.tractrac.clientmodule.data.CompetitorPositionRawData;
import com.tractrac.clientmodule.data.ControlPointPositionData;
import com.tractrac.clientmodule.data.DataController;
import com.tractrac.clientmodule.data.ICallbackData;
import com.tractrac.clientmodule.data.MarkPassingsData;
import com.tractrac.clientmodule.data.RouteData;
import com.tractrac.clientmodule.data.TimeObject;
import com.tractrac.clientmodule.details.Attachments;
import com.tractrac.clientmodule.setup.KeyValue;

import java.awt.Component;
import java.net.URI;

public class DataDistributer implements
        ConnectionWarning.DialogButtonPressed, DataController.Listener,
        DataController.TimeListener {
    private static final Logger logger = Logger
            .getLogger(DataDistributer.class);
    final BoatRaceData raceData;
    final IGPSDataHandler gpsDataHandler;
    private final StoredDataProgressBar storedProgressBar;
    private final TimerPanel timerPanel;
    private final ConnectionWarning connectionWarning;
    private final Component warningComponent;
    private final Component[] dataComponents;
    /**
     * -1 means no pending live error. A UTC timestamp marks the first error of a run, and 0 means
     * that error was already reported, so neither a timeout nor a new stamp happens again until
     * liveDataConnected resets it to -1.
     */
    private long liveErrorTime = -1;
    /**
     * Same states as liveErrorTime, but reset to -1 whenever a stored (non-live) record arrives
     * through any callback.
     */
    long storedErrorTime = -1;
    private boolean hasLiveUri, hasStoredUri;
    private boolean liveConnected = false;
    boolean storedDataAcquired = false;
    /**
     * TCP ports shown in the connection warning, or -1 when the URI is missing or not tcp.
     */
    private int livePort = -1, storedPort = -1;

    /**
     * Age an error stamp must exceed before the warning is shown.
     */
    private static final Duration timeout =
    new Duration(5, Duration.Unit.SECONDS);

    public DataDistributer(BoatRaceData raceData,
            IGPSDataHandler gpsDataHandler,
            StoredDataProgressBar storedProgressBar, TimerPanel timerPanel,
            ConnectionWarning connectionWarning, Component warningComponent,
            Component... dataComponents) {
        super();
        this.raceData = raceData;
        this.gpsDataHandler = gpsDataHandler;
        this.storedProgressBar = storedProgressBar;
        this.timerPanel = timerPanel;
        this.connectionWarning = connectionWarning;
        this.warningComponent = warningComponent;
        this.dataComponents = dataComponents;
        // Starts as not connected until liveDataConnected reports otherwise.
        timerPanel.setLiveConnected(false);
    }

    private ICallbackData<ControlPoint, ControlPointPositionData> controlPointCallback = new ICallbackData<ControlPoint, ControlPointPositionData>() {
        @Override
        public final void gotData(Attachments attachments, TimeObject data,
                boolean isLive) {
            ControlPoint controlPoint = (ControlPoint) attachments;
            ControlPointPositionData pos = (ControlPointPositionData) data;
            // Any stored record proves the stored feed works, so the stored error clock is
            // cleared; live records leave it untouched.
            if (!isLive) {
                storedDataAcquired = true;
                storedErrorTime = -1;
            }
            raceData.process_control_point_position(controlPoint, pos);
        }
    };

    private ICallbackData<RaceCompetitor, CompetitorPositionRawData> competitorCallback = new ICallbackData<RaceCompetitor, CompetitorPositionRawData>() {
        @Override
        public final void gotData(Attachments attachments, TimeObject data,
                boolean isLive) {
            RaceCompetitor raceCompetitor = (RaceCompetitor) attachments;
            CompetitorPositionRawData comp = (CompetitorPositionRawData) data;
            if (!isLive) {
                storedDataAcquired = true;
                storedErrorTime = -1;
            }
            // Raw fields are repacked in the order longitude, latitude, height, speed, direction,
            // and stored under the competitor's id with the record's own timestamp.
            PositionCompressed position = new PositionCompressed(comp
                    .getLongitude(), comp.getLatitude(), comp.getHeight(), comp
                    .getSpeed(), comp.getDirection());
            gpsDataHandler.newCompetitorPos(raceCompetitor.getCompetitor()
                    .getId(), comp.getTimestamp(), position, 0);
        }
    };

    private ICallbackData<RaceCompetitor, MarkPassingsData> markPassingsCallback = new ICallbackData<RaceCompetitor, MarkPassingsData>() {
        @Override
        public final void gotData(Attachments attachments, TimeObject data,
                boolean isLive) {
            RaceCompetitor raceCompetitor = (RaceCompetitor) attachments;
            MarkPassingsData marks = (MarkPassingsData) data;
            if (!isLive) {
                storedDataAcquired = true;
                storedErrorTime = -1;
            }
            raceData.process_marks_passed(raceCompetitor, marks);
        }
    };

    private ICallbackData<Route, RouteData> routeCallback = new ICallbackData<Route, RouteData>() {
        @Override
        public final void gotData(Attachments attachments, TimeObject data,
                boolean isLive) {
            Route route = (Route) attachments;
            RouteData routeData = (RouteData) data;
            if (!isLive) {
                storedDataAcquired = true;
                storedErrorTime = -1;
            }
            raceData.process_route(route, routeData);
        }
    };

    @Override
    public void buttonPressed() {
        // Undoes the swap made by applyTimeoutStatus, hiding the warning and showing every data
        // component again.
        warningComponent.setVisible(false);
        for (Component component : dataComponents) {
            component.setVisible(true);
        }
    }

    // Status code passed to ConnectionWarning.setStatus
    private static int connectionStatus(boolean hasConnection,
            boolean isOnline, boolean isTimeout) {
        // A missing URI gives 0, a URI without timeout gives 1, and a timed-out feed gives 3 if it
        // is connected or has delivered stored data, else 2. For example, a live URI that never
        // connected and whose first error is over five seconds old gives 2.
        if (!hasConnection) {
            return 0;
        } else if (!isTimeout) {
            return 1;
        } else if (isOnline) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * Called only from the two error callbacks, so a timeout is noticed on a later error, not by a
     * timer. A first error at 1000 ms and another at 7000 ms give a cutoff of 2000, and 1000 <
     * 2000 shows the warning.
     */
    private synchronized void applyTimeoutStatus() {
        long timeoutInMS = TimeUtils.getUTCTime() - timeout.inMillis();
        // The 0 < test skips both -1 (no error) and 0 (already reported).
        boolean liveTimeout = 0 < liveErrorTime && liveErrorTime < timeoutInMS;
        boolean storedTimeout = 0 < storedErrorTime
                && storedErrorTime < timeoutInMS;
        if (liveTimeout || storedTimeout) {
            int liveStatus = connectionStatus(hasLiveUri, liveConnected,
                    liveTimeout);
            int storedStatus = connectionStatus(hasStoredUri,
                    storedDataAcquired, storedTimeout);
            connectionWarning.setStatus(liveStatus, storedStatus, livePort,
                    storedPort);
            for (Component component : dataComponents) {
                component.setVisible(false);
            }
            warningComponent.setVisible(true);
            // Setting reported stamps to 0 rather than -1 stops the next error from restarting the
            // clock and showing the warning again at once. Only stamps that were set are changed.
            if (liveErrorTime > 0) {
                liveErrorTime = 0;
            }
            if (storedErrorTime > 0) {
                storedErrorTime = 0;
            }
        }
    }

    @Override
    public void gotUtcTime(long utcDate, long localDate) {
        // Calibrates the event timer to the server's UTC time; this is requested only when a live
        // URI exists.
        raceData.getClientEventRaceData().mtTimer.calibrateTimer(utcDate);
    }

    @Override
    public void liveDataConnected() {
        logger.info("Live data connected");
        liveConnected = true;
        liveErrorTime = -1;
        timerPanel.setLiveConnected(true);
    }

    @Override
    public void liveDataDisconnected() {
        logger.info("Live data disconnected");
        timerPanel.setLiveConnected(false);
    }

    @Override
    public void liveDataConnectError(String errorText) {
        logger.info("Live data connect error: " + errorText);

        // Only the first error since the last reset is stamped, so repeated errors age from the
        // first one.
        if (liveErrorTime == -1)
            liveErrorTime = TimeUtils.getUTCTime();
        applyTimeoutStatus();
    }

    @Override
    public void storedDataBegin() {
        logger.info("Stored data begin");
        storedProgressBar.loadingStarted();
    }

    @Override
    public void storedDataEnd() {
        logger.info("Stored data end");
        storedProgressBar.loadingFinished();
    }

    @Override
    public void storedDataProgress(float complete) {
        // complete is a fraction, so 0.257 becomes Math.round(25.7) and logs as 26%.
        logger.debug("Stored data progress: " + Math.round(100 * complete)
                + "%");
        storedProgressBar.setProgress(complete);
    }

    @Override
    public void storedDataError(String errorText) {
        logger.warn("Stored data error: " + errorText);
        if (storedErrorTime == -1)
            storedErrorTime = TimeUtils.getUTCTime();
        applyTimeoutStatus();
    }

    @Override
    public void stopped() {
        logger.info("Stopped");
    }

    private static int tcpPortOf(URI uri) {
        // Only a tcp scheme, compared case-insensitively, yields a port. URI.getPort itself gives
        // -1 when the URI has no port.
        if ((uri != null) && ("tcp".equalsIgnoreCase(uri.getScheme())))
            return uri.getPort();

        return -1;
    }

    /**
     * Wires everything and starts streaming. It returns before any data arrives, since the
     * controller runs on its own thread.
     */
    public static void startDataController(ClientEventRaceData rData,
            BoatRaceData boatRaceData,
            StoredDataProgressBar storedDataProgressBar,
            TimerPanel timerPanel, ConnectionWarning connectionWarning,
            Component warningComponent, Component... dataComponents) {
        DataDistributer dataDistributer = new DataDistributer(boatRaceData,
                rData.dataRegister, storedDataProgressBar, timerPanel,
                connectionWarning, warningComponent, dataComponents);
        // The warning dialog's button then calls buttonPressed on this instance.
        connectionWarning.setButtonPressedCallback(dataDistributer);
        URI liveUri = rData.getLiveUri();
        URI storedUri = rData.getStoredUri();
        dataDistributer.hasLiveUri = liveUri != null;
        dataDistributer.hasStoredUri = storedUri != null;
        dataDistributer.livePort = tcpPortOf(liveUri);
        dataDistributer.storedPort = tcpPortOf(storedUri);
        Event event = KeyValue.setup(rData.params);
        DataController dataController;
        try {
            dataController = new DataController(liveUri, storedUri,
                    dataDistributer);
        } catch (Exception e) {
            // If the controller cannot be built, the error is logged and nothing is subscribed or
            // started.
            logger.error("Error initializing data controller", e);
            return;
        }
        long startTime = rData.mtTimer.getEventStartTime();
        long endTime = rData.mtTimer.getEventEndTime();
        // A negative start becomes 0, and a non-positive or too distant end becomes
        // TimeUtils.futureTime, so an unset end gives an open-ended range.
        if (startTime < 0)
            startTime = 0;
        if ((endTime <= 0) || (endTime > TimeUtils.futureTime))
            endTime = TimeUtils.futureTime;
        logger.info("Restricting sequence data to the time interval "
                + TimeUtils.formatDate(startTime) + " to "
                + TimeUtils.formatDate(endTime));
        // The map projection is attached to the event before any subscription, so it can be
        // fetched through MapProjData.getMapProj.
        MapProjData.setup(event, rData.mapProj);
        dataController.add(ControlPointPositionData.subscribe(event,
                dataDistributer.controlPointCallback, startTime, endTime));
        // Control points are subscribed once for the event. Positions, mark passings and routes
        // are subscribed once per race, and only positions are limited to the time range.
        for (Race race : event.getRaceList()) {
            WeatherData.setup(race);
            dataController.add(CompetitorPositionRawData.subscribe(race,
                    dataDistributer.competitorCallback, startTime, endTime));
            dataController.add(MarkPassingsData.subscribe(race,
                    dataDistributer.markPassingsCallback));
            dataController.add(RouteData.subscribe(race,
                    dataDistributer.routeCallback));
        }
        if (dataDistributer.hasLiveUri) {
            dataController.getUtcTime(dataDistributer);
        }
        // Every subscription and the UTC time request are added before this thread starts running
        // the controller.
        new Thread(dataController, "i/o").start();
    }
}
