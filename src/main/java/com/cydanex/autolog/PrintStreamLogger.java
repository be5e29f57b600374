/*
 * Backend that writes each entry as "LEVEL name - message" on one line, then any throwable's stack
 * trace, to its stream; STDOUT is Configurator's default.
 */
package com.cydanex.autolog;

import java.io.PrintStream;

/**
 * Backend that prints each line to a PrintStream.
 */
public class PrintStreamLogger implements IBackend {
	public static final PrintStreamLogger STDOUT = new PrintStreamLogger(System.out);

	private final PrintStream out;

	public PrintStreamLogger(PrintStream out) {
		this.out = out;
	}

	public void log(Level level, String name, String message, Throwable t) {
		out.println(level + " " + name + " - " + message);
		if (t != null)
			t.printStackTrace(out);
	}
}
