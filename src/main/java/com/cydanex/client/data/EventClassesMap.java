package com.cydanex.client.data;

import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * The event's boat classes, keyed by class UUID, in parameter file order.
 */
@SuppressWarnings("serial")
public class EventClassesMap extends LinkedHashMap<UUID, EventClass> {
}
