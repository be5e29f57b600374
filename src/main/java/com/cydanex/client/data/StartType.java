package com.cydanex.client.data;

/**
 * Mass or individual start.
 */
public enum StartType {
	Mass, Individual
}
