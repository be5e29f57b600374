package com.cydanex.autolog;

/**
 * A log output backend.
 */
public interface IBackend {
	void log(Level level, String name, String message, Throwable t);
}
