// Stand-in for the outside data-client library: the connection to the race data server.
package com.tractrac.clientmodule.data;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the stored data once and follows the live data, each over its own TCP connection
 * (text lines, see the data server), and hands the records to the subscriptions.
 */
public class DataController implements Runnable {
	/** Connection and loading events. */
	public interface Listener {
		void liveDataConnected();
		void liveDataDisconnected();
		void liveDataConnectError(String errorText);
		void storedDataBegin();
		void storedDataEnd();
		void storedDataProgress(float complete);
		void storedDataError(String errorText);
		void stopped();
	}

	/** Receives the server's time. */
	public interface TimeListener {
		void gotUtcTime(long utcDate, long localDate);
	}

	private static final long RETRY_MS = 1000;
	private final URI liveUri, storedUri;
	private final Listener listener;
	private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
	private volatile TimeListener timeListener;

	/** Either URI may be null; a given one must be tcp://host:port. */
	public DataController(URI liveUri, URI storedUri, Listener listener) {
		for (URI uri : new URI[] { liveUri, storedUri })
			if (uri != null && (!"tcp".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getPort() < 0))
				throw new IllegalArgumentException("Not a tcp://host:port URI: " + uri);
		this.liveUri = liveUri;
		this.storedUri = storedUri;
		this.listener = listener;
	}

	public void add(Subscription subscription) {
		subscriptions.add(subscription);
	}

	/** The listener gets the server's time on each live connection. */
	public void getUtcTime(TimeListener listener) {
		timeListener = listener;
	}

	/** Runs stored and live side by side until both end (live never does), then reports stopped. */
	@Override
	public void run() {
		Thread live = new Thread(this::runLive, "live");
		if (liveUri != null)
			live.start();
		if (storedUri != null)
			runStored();
		try {
			live.join();
		} catch (InterruptedException e) {
			live.interrupt();
		}
		listener.stopped();
	}

	private void runStored() {
		int done = 0;
		while (true) {
			try (Socket socket = new Socket()) {
				BufferedReader in = connect(socket, storedUri, "stored");
				expect(in, "time");
				int n = Integer.parseInt(expect(in, "count"));
				listener.storedDataBegin();
				int percent = -1;
				for (int i = 0; i < n; i++) {
					String line = in.readLine();
					if (line == null)
						throw new IOException("stored data ended after " + i + " of " + n + " records");
					if (i >= done)
						dispatch(line, false);
					done = Math.max(done, i + 1);
					if ((i + 1) * 100L / n != percent) {
						percent = (int) ((i + 1) * 100L / n);
						listener.storedDataProgress((i + 1) / (float) n);
					}
				}
				listener.storedDataEnd();
				return;
			} catch (IOException | RuntimeException e) {
				listener.storedDataError(e.toString());
			}
			if (!pause())
				return;
		}
	}

	private void runLive() {
		while (true) {
			boolean connected = false;
			try (Socket socket = new Socket()) {
				BufferedReader in = connect(socket, liveUri, "live");
				connected = true;
				listener.liveDataConnected();
				long utc = Long.parseLong(expect(in, "time"));
				TimeListener t = timeListener;
				if (t != null)
					t.gotUtcTime(utc, System.currentTimeMillis());
				for (String line; (line = in.readLine()) != null;)
					dispatch(line, true);
			} catch (IOException | RuntimeException e) {
				if (!connected)
					listener.liveDataConnectError(e.toString());
			}
			if (connected)
				listener.liveDataDisconnected();
			if (!pause())
				return;
		}
	}

	/** Connects, sends the request line and returns the answer's reader. */
	private static BufferedReader connect(Socket socket, URI uri, String request) throws IOException {
		socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 5000);
		socket.getOutputStream().write((request + "\n").getBytes(StandardCharsets.UTF_8));
		return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
	}

	/** Reads a "word value" line and returns the value. */
	private static String expect(BufferedReader in, String word) throws IOException {
		String line = in.readLine();
		if (line == null || !line.startsWith(word + " "))
			throw new IOException("expected '" + word + "', got: " + line);
		return line.substring(word.length() + 1).trim();
	}

	/** Hands one record line to every subscription; a malformed line is skipped. */
	private synchronized void dispatch(String line, boolean isLive) {
		String[] f = line.trim().split("\\s+");
		if (f.length < 3)
			return;
		for (Subscription s : subscriptions) {
			try {
				s.deliver(f, isLive);
			} catch (RuntimeException e) {
				System.err.println("Skipped record '" + line + "': " + e);
			}
		}
	}

	/** Waits before a retry; false if interrupted. */
	private static boolean pause() {
		try {
			Thread.sleep(RETRY_MS);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}
}
