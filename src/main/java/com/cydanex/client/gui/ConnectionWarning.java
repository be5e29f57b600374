package com.cydanex.client.gui;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A warning panel for failed live or stored data connections, with a button that brings the data
 * view back.
 */
@SuppressWarnings("serial")
public class ConnectionWarning extends JPanel {
	/** Callback for when the user dismisses the warning. */
	public interface DialogButtonPressed {
		void buttonPressed();
	}

	private static final String[] STATUS = { "not configured", "ok", "no connection", "connection lost" };

	private final JLabel text = new JLabel("", SwingConstants.CENTER);
	private DialogButtonPressed callback;

	public ConnectionWarning() {
		super(new BorderLayout());
		JButton button = new JButton("Show map");
		button.addActionListener(e -> {
			if (callback != null)
				callback.buttonPressed();
		});
		add(text, BorderLayout.CENTER);
		add(button, BorderLayout.SOUTH);
		setVisible(false);
	}

	/** Status 0 not configured, 1 ok, 2 timed out and never succeeded, 3 timed out after success; port -1 unknown. */
	public void setStatus(int liveStatus, int storedStatus, int livePort, int storedPort) {
		String message = "<html><center>No data from the data server<br>Live data" + port(livePort) + ": "
				+ STATUS[liveStatus] + "<br>Stored data" + port(storedPort) + ": " + STATUS[storedStatus] + "</center></html>";
		SwingUtilities.invokeLater(() -> text.setText(message));
	}

	private static String port(int port) {
		return port == -1 ? "" : " (port " + port + ")";
	}

	public void setButtonPressedCallback(DialogButtonPressed callback) {
		this.callback = callback;
	}
}
