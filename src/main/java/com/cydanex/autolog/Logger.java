/*
 * Per-class front end whose level methods all funnel into one private log method; it reads
 * Configurator's level and backends on each call, so a later init takes effect at once.
 */
package com.cydanex.autolog;

/**
 * Per-class logger; its output follows Configurator.init.
 */
public class Logger {
	private final String name;

	private Logger(String name) {
		this.name = name;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getName());
	}

	public boolean isDebugEnabled() {
		return Configurator.level == Level.DEBUG;
	}

	public void debug(String message) {
		log(Level.DEBUG, message, null);
	}

	public void info(String message) {
		log(Level.INFO, message, null);
	}

	public void warn(String message) {
		log(Level.WARN, message, null);
	}

	public void error(String message) {
		log(Level.ERROR, message, null);
	}

	public void error(String message, Throwable t) {
		log(Level.ERROR, message, t);
	}

	private void log(Level level, String message, Throwable t) {
		// Enum declaration order decides: with level INFO, DEBUG compares below and is dropped,
		// while WARN passes.
		if (level.compareTo(Configurator.level) < 0)
			return;
		for (IBackend backend : Configurator.backends)
			backend.log(level, name, message, t);
	}
}
