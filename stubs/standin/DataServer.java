// Stand-in for the race data server: serves a data file's records as stored and live data.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.List;
import java.util.stream.Collectors;

/**
 * java standin.DataServer &lt;port&gt; &lt;datafile&gt;, on the loopback address. Answers "stored" with
 * "time &lt;utcMillis&gt;", "count &lt;n&gt;" and the n records, "live" with "time" and each record appended.
 */
public class DataServer {
	private static final int POLL_MS = 250;

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("Usage: java standin.DataServer <port> <datafile>");
			System.exit(2);
		}
		Path file = Paths.get(args[1]);
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Serving " + file + " on " + server.getLocalSocketAddress());
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket, file)).start();
			}
		}
	}

	private static void serve(Socket socket, Path file) {
		try (socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			String request = in.readLine();
			System.out.println(socket.getRemoteSocketAddress() + ": " + request);
			if ("stored".equals(request)) {
				List<String> records = records(Files.readString(file));
				send(out, "time " + System.currentTimeMillis());
				send(out, "count " + records.size());
				for (String record : records)
					send(out, record);
				out.flush();
			} else if ("live".equals(request)) {
				long pos = Files.size(file);
				send(out, "time " + System.currentTimeMillis());
				follow(socket, out, file, pos);
			}
		} catch (IOException e) {
			System.out.println(socket.getRemoteSocketAddress() + ": " + e);
		}
	}

	/** Sends each complete line appended after pos, until the client goes away. */
	private static void follow(Socket socket, OutputStream out, Path file, long pos) throws IOException {
		InputStream in = socket.getInputStream();
		socket.setSoTimeout(POLL_MS);
		while (true) {
			out.flush();
			try {
				if (in.read() < 0)
					return;
			} catch (SocketTimeoutException e) {
				// the client is still there
			}
			long size = Files.size(file);
			if (size < pos)
				pos = size;
			byte[] bytes = read(file, pos, size);
			int end = bytes.length;
			while (end > 0 && bytes[end - 1] != '\n')
				end--;
			pos += end;
			for (String record : records(new String(bytes, 0, end, StandardCharsets.UTF_8)))
				send(out, record);
		}
	}

	private static byte[] read(Path file, long from, long to) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
			byte[] bytes = new byte[(int) (to - from)];
			raf.seek(from);
			raf.readFully(bytes);
			return bytes;
		}
	}

	/** The record lines of a text: no blank lines or # comments. */
	private static List<String> records(String text) {
		return text.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#"))
				.collect(Collectors.toList());
	}

	private static void send(OutputStream out, String line) throws IOException {
		out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
	}
}
