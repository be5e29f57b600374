package com.cydanex.client.gui;

/**
 * Clock tick listener.
 */
public interface ITimeUpdateListener {
	/** timeType 0 is absolute clock time, in epoch milliseconds. */
	void timeChanged(int timeType, long time);
}
