/*
 * Stores Workflow objects in the Ehcache cache named "workflow", keyed by id, and mirrors each
 * type and id pair in the inherited container so workflows can be listed by type. initializeRSP
 * has to be called first, since workflowCache is null until it runs and every other method uses
 * it. getByType reads ids from the container and then loads each workflow from the cache, while
 * keySet, asList and getSize read only the cache.
 */
package com.weltavex.core.base.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

public class EhCachedWorkflowMap extends AbstractElementMap<Workflow> {

	private static final long serialVersionUID = 1L;

	// Workflow Cache Manager
	private CacheManager cacheManager = null;

	Ehcache workflowCache = null;

	// Cache alias
	private final String WORKFLOW_CACHE = "workflow";

	@Override
	public boolean initializeRSP()
	{
		cacheManager = CacheManager.newInstance();
		// The configuration behind the CacheManager must define a cache with the name "workflow".
		workflowCache = cacheManager.getEhcache(WORKFLOW_CACHE);
		return true;
	}

	@Override
	public int getSize()
	{
		return workflowCache.getSize();
	}

	@Override
	public void addEntry(Workflow entry) {

		String type = entry.getType();
		String id = entry.getId();
		Element element = new Element(id, entry);
		workflowCache.put(element);
		// The container entry has a null value; it only records which type an id belongs to.
		container.put(type, id, null);

	}

	@Override
	public void updateEntry(Workflow entry) {

		// Removing by id clears the container pair under the old type before addEntry files the
		// workflow under its current type.
		removeEntryBy(entry.getId());
		addEntry(entry);
	}

	@Override
	public void removeEntry(Workflow entry) {

		String type = entry.getType();
		String key = entry.getId();
		Element elem = workflowCache.get(key);
		workflowCache.removeElement(elem);
		container.remove(type, key);
	}

	@Override
	public Workflow getEntryBy(String id) {
		if(workflowCache.get(id) == null)
			return null;
		else
			return (Workflow) workflowCache.get(id).getObjectValue();
	}

	@Override
	public Collection<Workflow> getByType(String type) {

		List<Workflow> workflows = new ArrayList<Workflow>();
		Map<String, Workflow> workflowElements = container.getByKey1(type);

		if (workflowElements == null)
			return Collections.emptyList();
		else
		{
			// Ids come from the container, and each workflow is then fetched from the cache
			// through getEntryBy.
			for (String id : workflowElements.keySet()) {
				workflows.add(getEntryBy(id));
			}
			return workflows;
		}
	}

	@Override
	public Workflow removeEntryBy(String id) {

		if(workflowCache.get(id) == null)
			return null;
		else
		{
			Element elem = workflowCache.get(id);
			workflowCache.removeElement(elem);
			// removeByKey2 drops the pair by id without needing the type.
			container.removeByKey2(id);
			return (Workflow) elem.getObjectValue();
		}
	}

	@Override
	public void clear() {
		// The cache is flushed first, then the container is emptied, and only then are the cache
		// entries removed.
		workflowCache.flush();
		// Ids are gathered into a separate list before any removal, so the container's maps are
		// not changed while they are iterated.
		List<String> ids = new ArrayList<String>();
		for (String type : new ArrayList<String>(container.key1Set())) {
			Map<String, Workflow> byType = container.getByKey1(type);
			// A type with no map contributes no ids instead of causing a null dereference.
			if (byType != null)
				ids.addAll(byType.keySet());
		}
		for (String id : ids)
			container.removeByKey2(id);
		workflowCache.removeAll();
	}

	@Override
	public Set<String> getTypes() {
		return container.key1Set();
	}

	@Override
	public Set<String> keySet() {
		List<String> keys = workflowCache.getKeys();
		// The cache's key list is copied into a new HashSet, so the caller gets its own set of
		// ids.
		return new HashSet<String>(keys);
	}

	@Override
	public boolean containsType(String key) {
		return container.containsKey1(key);
	}

	@Override
	public boolean containsKey(String key) {
		return workflowCache.isKeyInCache(key);
	}

	@Override
	public void addAll(Collection<Workflow> coll) {
		for (Workflow el : coll)
			addEntry(el);
	}

	@Override
	public void removeAll(Collection<Workflow> coll) {
		for (Workflow el : coll)
			removeEntry(el);
	}

	@Override
	public List<Workflow> asList() {
		List<Workflow> list = new ArrayList<Workflow>();
		List<String> keys = workflowCache.getKeys();
		for(String key : keys)
		{
			// Each key from getKeys is read back from the cache, and the list follows that key
			// order.
			list.add((Workflow) workflowCache.get(key).getObjectValue());
		}
		return list;
	}

	@Override
	public Collection<org.dom4j.Element> toDom() {

		Collection<Workflow> coll = this.asList();
		ArrayList<org.dom4j.Element> domColl = new ArrayList<org.dom4j.Element>();

		for (Workflow el : coll)
			domColl.add(el.toDom());

		return domColl;
	}

	@Override
	public boolean runRSP() {
		return true;
	}

	@Override
	public boolean shutdownRSP() {
		// Do nothing now
		return true;
	}

	@Override
	public boolean stopRSP() {
		// Do nothing now
		return true;
	}
}
