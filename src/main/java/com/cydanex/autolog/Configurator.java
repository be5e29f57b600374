package com.cydanex.autolog;

/**
 * Global logging setup: the minimum level and the backends that every Logger writes to.
 */
public class Configurator {
	static volatile Level level = Level.INFO;
	static volatile IBackend[] backends = { PrintStreamLogger.STDOUT };

	public static void init(Level level, IBackend[] backends) {
		Configurator.level = level;
		Configurator.backends = backends.clone();
	}
}
