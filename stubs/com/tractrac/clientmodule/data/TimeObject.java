// Stand-in for the outside data-client library: base of the timed data records.
package com.tractrac.clientmodule.data;

/** A data record with its time (epoch ms). */
public abstract class TimeObject {
	private final long timestamp;

	protected TimeObject(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
