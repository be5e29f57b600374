/*
 * Exposes a class's result rows and also receives time updates.
 */
package com.cydanex.client.data;

import com.cydanex.client.gui.ITimeUpdateListener;

import java.util.List;

/**
 * A class's result list.
 */
public interface IResultList extends ITimeUpdateListener {
	List<IResultItem> getResults();
}
