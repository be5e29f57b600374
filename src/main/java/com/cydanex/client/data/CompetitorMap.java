package com.cydanex.client.data;

import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * All competitors, keyed by competitor UUID, in parameter file order.
 */
@SuppressWarnings("serial")
public class CompetitorMap extends LinkedHashMap<UUID, Competitor> {
}
