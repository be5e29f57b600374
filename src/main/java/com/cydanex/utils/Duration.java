package com.cydanex.utils;

/**
 * A time span.
 */
public class Duration {
	/** Time unit, with its length in milliseconds. */
	public enum Unit {
		SECONDS(1000);

		final long millis;

		Unit(long millis) {
			this.millis = millis;
		}
	}

	private final long amount;
	private final Unit unit;

	public Duration(long amount, Unit unit) {
		this.amount = amount;
		this.unit = unit;
	}

	public long inMillis() {
		return amount * unit.millis;
	}
}
