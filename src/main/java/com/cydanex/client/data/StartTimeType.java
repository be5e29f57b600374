package com.cydanex.client.data;

/**
 * Where a boat's start time comes from.
 */
public enum StartTimeType {
	/** The timer's race start when known, else the boat's first mark passing. */
	Race,
	/** Always the boat's own first mark passing. */
	Individual
}
