// Stand-in for the browser page that hosts the applet MTClientApplet, with its page script.
package standin;

import com.cydanex.clientsail.MTClientApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.*;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Usage: java standin.AppletHost &lt;paramfilename&gt;. Shows the applet in a window, then reads
 * page-script calls from standard input, one a line (getCurrentTime, getClientTime, getState,
 * setState &lt;state&gt;, pauseClient), and prints what each returns.
 */
@SuppressWarnings("removal")
public class AppletHost {
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java standin.AppletHost <paramfilename>");
			System.exit(2);
		}
		String base = new File("").getAbsoluteFile().toURI().toString();
		URL codeBase = new URL(base.endsWith("/") ? base : base + "/");
		MTClientApplet applet = new MTClientApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return codeBase;
			}

			public URL getCodeBase() {
				return codeBase;
			}

			public String getParameter(String name) {
				return "paramfilename".equals(name) ? args[0] : null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("MTClientApplet");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(1000, 700);
			frame.add(applet);
			frame.setVisible(true);
			applet.init();
			applet.start();
		});
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank())
				continue;
			String[] call = line.trim().split("\\s+", 2);
			try {
				System.out.println(switch (call[0]) {
				case "getCurrentTime" -> applet.getCurrentTime();
				case "getClientTime" -> applet.getClientTime();
				case "getState" -> applet.getState();
				case "setState" -> {
					applet.setState(call.length > 1 ? call[1] : "");
					yield "ok";
				}
				case "pauseClient" -> {
					applet.pauseClient();
					yield "ok";
				}
				default -> "Unknown call: " + call[0];
				});
			} catch (Exception e) {
				System.out.println(e.getMessage() != null ? e.getMessage() : e.toString());
			}
		}
	}
}
