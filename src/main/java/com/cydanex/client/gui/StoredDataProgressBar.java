package com.cydanex.client.gui;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Shows the loading of stored data; hidden when no loading runs.
 */
@SuppressWarnings("serial")
public class StoredDataProgressBar extends JProgressBar {
	public StoredDataProgressBar() {
		super(0, 1000);
		setStringPainted(true);
		setString("Loading stored data");
		setVisible(false);
	}

	public void loadingStarted() {
		SwingUtilities.invokeLater(() -> {
			setValue(0);
			setVisible(true);
		});
	}

	public void loadingFinished() {
		SwingUtilities.invokeLater(() -> setVisible(false));
	}

	/** A fraction from 0 to 1. */
	public void setProgress(float complete) {
		SwingUtilities.invokeLater(() -> setValue(Math.round(complete * 1000)));
	}
}
