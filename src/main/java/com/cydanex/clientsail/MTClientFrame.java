package com.cydanex.clientsail;

import com.cydanex.autolog.Configurator;
import com.cydanex.autolog.IBackend;
import com.cydanex.autolog.Level;
import com.cydanex.autolog.Log4jLogger;
import com.cydanex.autolog.Logger;
import com.cydanex.autolog.PrintStreamLogger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.gui.OverLayoutManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** 
 * MapTrack client application.
 * 
 */
@SuppressWarnings("serial")
public class MTClientFrame extends JFrame {

	// Logging is configured before the class logger is created
	static {
		// Must run before the logger field below is created, so it picks up these backends and the
		// DEBUG level.
		Configurator.init(Level.DEBUG,new IBackend[] {Log4jLogger.LOG4J, PrintStreamLogger.STDOUT});
	}

	private static final Logger log = Logger.getLogger(MTClientFrame.class);

	private MTClientPanelSail sailPanel;

	private JLabel loadingLabel = new JLabel("Loading...");
	private JPanel loadingPanel;
	private JProgressBar progressBar;

	/**
	 * Creates a frame that shows loading progress and then the map panel.
	 * 
	 * @param fullScreen if true, then the frame will be borderless.
	 */
	public MTClientFrame(boolean fullScreen) {
		setUndecorated(fullScreen);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// A zero-sized start; main sets the real size before the frame is shown.
		setBounds(new Rectangle(0, 0, 0, 0));

		// Created here, unlike the applet, so the panel exists before loading begins.
		sailPanel = new MTClientPanelSail(this);

		loadingLabel.setHorizontalAlignment(JLabel.CENTER);
		progressBar = new JProgressBar(0, 1000);

		loadingPanel = new JPanel();
		loadingPanel.setLayout(new BoxLayout(loadingPanel, BoxLayout.Y_AXIS));
		loadingPanel.setPreferredSize(new Dimension(300, 80));
		loadingPanel.setMaximumSize(new Dimension(300, 160));
		loadingPanel.add(loadingLabel);
		loadingPanel.add(progressBar);

		getContentPane().setLayout(new OverLayoutManager(0));
		getContentPane().add(loadingPanel, BorderLayout.CENTER);

		pack();
	}

	/**
	 * Minus one means windowed; otherwise the index into the local screen devices.
	 */
	private static int fullScreenIndex = -1;

	public static String[] getMoreArgs() {
		return moreArgs;
	}

	private static String[] moreArgs = null;

	/**
	 * Program entry point. Any argument that begins with fs= will cause 
	 * the frame to be created in fullscreen mode. The index of the desired monitor should follow fs=.
	 * 
	 * @param args parameter file name, followed by further arguments.
	 */
	public static void main(final String args[]) {

		if (args.length == 0) {
			log.error("First argument must be a parameterfile");
			return;
		}

		String paramfilename = args[0];
		// Holds every argument, including the parameter file name at index 0.
		moreArgs = args;
		URL url;

		final ArrayList url_list = new ArrayList();

		if ((url = ClientParameters.nameToUrl(paramfilename)) == null) {
			log.error("Could not read first argument as a file name: " + paramfilename);
			return;
		}

		url_list.add(url);
		
		// When several fs= arguments are given, the last wins. A non-numeric value throws
		// NumberFormatException, and an index past the screen count fails later on the event
		// thread.
		for (String arg : args)
			if (arg.startsWith("fs="))
				fullScreenIndex = Integer.valueOf(arg.substring(3));

		// Any fs= index makes the frame undecorated.
		final MTClientFrame frame = new MTClientFrame(fullScreenIndex != -1);
		frame.setSize(new Dimension(1000, 700));

		// Showing the frame is queued to the event thread, so loading below runs on the main
		// thread while the progress panel is visible.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {

				if (fullScreenIndex != -1) {
					GraphicsDevice screens[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
					screens[fullScreenIndex].setFullScreenWindow(frame);
				}

				frame.setVisible(true);
			}
		});

		frame.sailPanel.MTClientPanelSailLoad(url_list, frame.loadingLabel, frame.progressBar);
		// The visible frame is changed on the event thread, after the progress the load queued.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				frame.progressBar.setValue(1000);

				// The overlay layout is swapped for BorderLayout so the map panel fills the frame once
				// loading finishes.
				frame.getContentPane().setLayout(new BorderLayout());
				frame.getContentPane().remove(frame.loadingPanel);
				frame.getContentPane().add(frame.sailPanel);

				frame.validate();
				// Called only after the map panel is in place and validated.
				frame.sailPanel.postViewInit();
			}
		});
	}

}
