/*
 * Shows a loading panel with a progress bar, then swaps in the map panel once it has loaded. On
 * init the applet resolves its "paramfilename" parameter to a URL. It then starts a background
 * thread that builds and loads an MTClientPanelSail, feeding it the shared label and progress bar.
 * Once loading finishes, the thread swaps the panels on the event thread. The public methods
 * delegate to sailPanel, so they rely on the load thread having assigned it.
 */
package com.cydanex.clientsail;

import com.cydanex.client.gui.OverLayoutManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * MapTrack client applet class
 */
@SuppressWarnings({"serial", "synthetic-access"})
public class MTClientApplet extends JApplet {

	// Written by the load thread started from init, and read by the delegating methods below.
	private MTClientPanelSail		sailPanel;
	
	/* (non-Javadoc)
	 * @see java.applet.Applet#start()
	 */
	@Override
	public void start() {	
		super.start();
	}
	
    // The load reports progress through this label and progressBar; loadingPanel is removed once
    // the map panel is ready.
    final JLabel		loadingLabel = new JLabel("Loading...");
    JProgressBar		progressBar;
    JPanel				loadingPanel;
    
	/* (non-Javadoc)
	 * @see java.applet.Applet#init()
	 */
	@Override
	public void init() {
		// Stays null if the parameter is missing or malformed, which ends init below.
		URL url = null;	
		try {
			// A missing parameter is raised as MalformedURLException so it takes the same null-url
			// exit as a bad one.
			if (getParameter("paramfilename") == null)
				throw new MalformedURLException("no paramfilename");
			if (getParameter("paramfilename").startsWith("http://")) {
				url = new URL(getParameter("paramfilename"));
			}
			else {
				if (getParameter("paramfilename").startsWith("file://")) {
					url = new URL(getParameter("paramfilename"));
				}
				else {
					// Any other value is appended to the code base's text, e.g. "race.txt" becomes
					// the code base URL followed by "race.txt".
					url = new URL(getCodeBase() + getParameter("paramfilename"));					
				}
			}
		} catch (MalformedURLException e) {
		}
            
		if (url == null) {
			System.err.println("Could not find parameter file (paramfilename).");
			return;
		}

        loadingPanel = new JPanel();
        loadingPanel.setLayout(new BoxLayout(loadingPanel, BoxLayout.Y_AXIS));
        loadingPanel.setPreferredSize(new Dimension(300, 80));
        loadingPanel.setMaximumSize(new Dimension(300, 160));
        // Range 0 to 1000; the swap sets 1000 to show completion.
        progressBar = new JProgressBar(0, 1000);
        loadingPanel.add(loadingLabel);
        loadingPanel.add(progressBar);
        
    	// The overlay layout holds the loading panel until the load thread has a BorderLayout swapped in
    	// with the map panel.
    	getContentPane().setLayout(new OverLayoutManager(0));
        getContentPane().add(loadingPanel, BorderLayout.CENTER);          

        getContentPane().validate();
        
        // Loads the map panel in the background, then swaps it in for the progress panel
        final class LoadThread extends Thread {
        	
        	private MTClientApplet applet;
        	private URL url;
        	
        	LoadThread(MTClientApplet applet, URL url) {
        		this.applet = applet;
        		this.url = url;
        	}
        	
        	@Override
        	public final void run() {
                try {
                	// This assigns the applet's sailPanel field from the background thread, not
                	// from the event thread.
                	sailPanel = new MTClientPanelSail(applet);
                	
                    ArrayList url_list = new ArrayList();
                    url_list.add(url);
                    
                    // LoadThread has no validate of its own, so this validates the enclosing
                    // applet.
                    validate();
                    // Blocks this thread for the whole load, which updates the label and bar as it
                    // goes.
                    sailPanel.MTClientPanelSailLoad( url_list,
                										loadingLabel,
                										progressBar);
                    // The swap runs on the event thread, which paints and lays out the pane.
                    EventQueue.invokeAndWait(new Runnable() {
                    	@Override
                    	public void run() {
                    		progressBar.setValue(1000);

                    		// The layout is replaced before adding, so add without a constraint
                    		// puts sailPanel in BorderLayout's center.
                    		getContentPane().setLayout(new BorderLayout());
                    		getContentPane().remove(loadingPanel);
                    		getContentPane().add(sailPanel);
                    		applet.validate();

                    		// Runs only after sailPanel is in the validated pane.
                    		sailPanel.postViewInit();
                    	}
                    });
                    
                } catch (Exception exc) {
                    // An exception before the swap leaves the loading panel on screen.
                    exc.printStackTrace();
                }
        	}	
        }
        
        LoadThread loadthread = new LoadThread(this, url);
        // init returns at once while loading continues on this thread.
        loadthread.start();
	}
	

	public String getCurrentTime()	{
		return sailPanel.getCurrentTime();
	}
	public String getClientTime()	{
		return sailPanel.getClientTime();
	}
	public String getState() {
		return sailPanel.getState();
	}

	public void pauseClient() {
		sailPanel.pauseClient();
	}
	
	public void setState(String state) {
		sailPanel.setState(state);
	}
	
	public void addTimerModeListener(String label) {
	  	
	}

}
