package com.cydanex.autolog;

/**
 * Log levels, lowest first.
 */
public enum Level {
	DEBUG, INFO, WARN, ERROR
}
