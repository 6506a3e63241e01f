/*
 * Resolves the task behind a locator and returns the resources named by its alternative resource
 * ids, looked up in the container's resource map in the order the ids are listed.
 */
package com.weltavex.core.base.query.special;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.query.AbstractRSPQuery;
import com.weltavex.core.helper.Locator;

import java.util.LinkedList;
import java.util.List;

public class AlternativeResourcesForTaskQuery extends
		AbstractRSPQuery<Resource> {

	private static final long serialVersionUID = 1L;

	private final Locator taskLocator;

	public AlternativeResourcesForTaskQuery(final Locator task) {
		this.taskLocator = task;
	}

	@Override
	public List<Resource> doQuery() {
		List<Resource> result = new LinkedList<Resource>();
		Task task = (Task) FeatherliteAgent.getAgentObject(taskLocator);
		List<String> ids = task.getAlternativeResourceIds();
		ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);
		// Each id adds exactly one entry, so the list has as many elements as ids, repeats
		// included, and an empty id list gives an empty result.
		for (String id : ids) {
			Resource resource = (Resource) resourceMap.getEntryBy(id);
			result.add(resource);
		}
		return result;
	}
}
