/*
 * One callback per raw fix, keyed by competitor UUID with a millisecond timestamp.
 */
package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;

import java.util.UUID;

/**
 * Sink for raw competitor positions.
 */
public interface IGPSDataHandler {
	void newCompetitorPos(UUID competitorId, long timestamp, PositionCompressed position, int flags);
}
