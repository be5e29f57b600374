/*
 * Holds one boat class's name and UUID, the competitors added to it, and its result list;
 * getCompetitors returns the live list rather than a copy, so callers share it.
 */
package com.cydanex.client.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A boat class in the event, which owns one result list.
 */
public class EventClass {
	private final String name;
	private final UUID uuid;
	private final List<Competitor> competitors = new ArrayList<Competitor>();
	/**
	 * Null until setResultList is called.
	 */
	private IResultList resultList;

	public EventClass(String name, UUID uuid) {
		this.name = name;
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void addCompetitor(Competitor competitor) {
		competitors.add(competitor);
	}

	public List<Competitor> getCompetitors() {
		return competitors;
	}

	public IResultList getResultList() {
		return resultList;
	}

	public void setResultList(IResultList resultList) {
		this.resultList = resultList;
	}
}
