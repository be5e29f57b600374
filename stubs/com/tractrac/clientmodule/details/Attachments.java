// Stand-in for the outside data-client library: objects that carry attachments.
package com.tractrac.clientmodule.details;

import java.util.HashMap;
import java.util.Map;

/** Base of the tracker objects: holds values under attachment keys. */
public class Attachments {
	private final Map<AttKey, Object> attachments = new HashMap<>();

	/** A fresh key, distinct from every other. */
	public static AttKey newAttKey() {
		return new AttKey();
	}

	/** Stores a value under the key. */
	public synchronized void setAttachment(AttKey key, Object value) {
		attachments.put(key, value);
	}

	/** The value stored under the key, or null. */
	public synchronized Object getAttachment(AttKey key) {
		return attachments.get(key);
	}
}
