package com.cydanex.autolog;

import org.apache.log4j.LogManager;

/**
 * Backend that forwards to log4j; log4j's own configuration decides where the lines go.
 */
public class Log4jLogger implements IBackend {
	public static final Log4jLogger LOG4J = new Log4jLogger();

	public void log(Level level, String name, String message, Throwable t) {
		LogManager.getLogger(name).log(org.apache.log4j.Level.toLevel(level.name()), message, t);
	}
}
