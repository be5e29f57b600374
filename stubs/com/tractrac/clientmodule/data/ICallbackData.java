// Stand-in for the outside data-client library: the data callback.
package com.tractrac.clientmodule.data;

import com.tractrac.clientmodule.details.Attachments;

/** Receives the records (D) about objects (A) of a subscription. */
public interface ICallbackData<A, D> {
	/** A record about attachments; isLive is false for stored data. */
	void gotData(Attachments attachments, TimeObject data, boolean isLive);
}
