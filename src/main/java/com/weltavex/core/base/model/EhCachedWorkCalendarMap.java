/*
 * Keeps WorkCalendar objects in the Ehcache cache named "workCalendar", keyed by id, while the
 * inherited container records each type and id pair so entries can be listed by type.
 * initializeRSP must run before any other method, because they all read workCalendarCache, which
 * stays null until then. Lookups by id go straight to the cache, and getByType goes through the
 * container and then fetches each id back from the cache.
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

public class EhCachedWorkCalendarMap extends AbstractElementMap<WorkCalendar> {

	private static final long serialVersionUID = 1L;

	// WorkCalendar Cache Manager
	private CacheManager cacheManager = null;

	/**
	 * Handle to the cache that holds the calendar objects themselves; only initializeRSP sets it.
	 */
	Ehcache workCalendarCache = null;

	// Cache alias
	private final String WORKCALENDAR_CACHE = "workCalendar";


	@Override
	public boolean initializeRSP()
	{
		cacheManager = CacheManager.newInstance();
		// The cache is found by name, so the CacheManager configuration must define a cache called
		// "workCalendar".
		workCalendarCache = cacheManager.getEhcache(WORKCALENDAR_CACHE);
		
		return true;
	}

	@Override
	public int getSize()
	{
		return workCalendarCache.getSize();
	}

	@Override
	public void addEntry(WorkCalendar entry) {
		String type = entry.getType();
		String id = entry.getId();
		Element element = new Element(id, entry);
		workCalendarCache.put(element);
		// Only the keys matter in the container; the value is null, and calendars are always read
		// from the cache.
		container.put(type, id, null);

	}

	@Override
	public void updateEntry(WorkCalendar entry) {
		// Removing by id first drops the old type and id pair from the container, so a calendar
		// whose type changed is not still listed under its old type.
		removeEntryBy(entry.getId());
		addEntry(entry);
	}

	@Override
	public void removeEntry(WorkCalendar entry) {
		String type = entry.getType();
		String key = entry.getId();
		Element elem = workCalendarCache.get(key);
		workCalendarCache.removeElement(elem);
		container.remove(type, key);

	}

	@Override
	public WorkCalendar getEntryBy(String id) {

		if(workCalendarCache.get(id) == null)
			return null;
		else
			return (WorkCalendar) workCalendarCache.get(id).getObjectValue();
	}

	@Override
	public Collection<WorkCalendar> getByType(String type) {

		List<WorkCalendar> workCalendars = new ArrayList<WorkCalendar>();
		Map<String, WorkCalendar> calendarElements = container.getByKey1(type);

		if (calendarElements == null)
			return Collections.emptyList();
		else
		{
			// Each id is resolved through getEntryBy, so the list holds the cached objects in the
			// key order of the container's map.
			for (String id : calendarElements.keySet()) {
				workCalendars.add(getEntryBy(id));
			}
			return workCalendars;
		}
	}

	@Override
	public WorkCalendar removeEntryBy(String id) {

		if(workCalendarCache.get(id) == null)
			return null;
		else
		{
			Element elem = workCalendarCache.get(id);
			workCalendarCache.removeElement(elem);
			// Removing by id alone clears the pair whatever type it was filed under.
			container.removeByKey2(id);
			return (WorkCalendar) elem.getObjectValue();
		}
	}

	@Override
	public void clear() {
		// Both key sets are copied into lists first, because container.remove changes the maps
		// being iterated.
		for (String type : new ArrayList<String>(container.key1Set()))
			for (String id : new ArrayList<String>(container.getByKey1(type).keySet()))
				container.remove(type, id);
		workCalendarCache.removeAll();
		workCalendarCache.flush();
	}

	@Override
	public Set<String> getTypes() {
		return container.key1Set();
	}

	@Override
	public Set<String> keySet() {
		List<String> keys = workCalendarCache.getKeys();
		// Copying the cache's key list into a HashSet gives the caller a set that later cache
		// changes do not touch.
		return new HashSet<String>(keys);
	}

	@Override
	public boolean containsType(String key) {
		return container.containsKey1(key);
	}

	@Override
	public boolean containsKey(String key) {
		return workCalendarCache.isKeyInCache(key);

	}

	@Override
	public void addAll(Collection<WorkCalendar> coll) {
		for (WorkCalendar el : coll)
			addEntry(el);

	}

	@Override
	public void removeAll(Collection<WorkCalendar> coll) {
		for (WorkCalendar el : coll)
			removeEntry(el);
	}

	@Override
	public List<WorkCalendar> asList() {

		List<WorkCalendar> list = new ArrayList<WorkCalendar>();
		List<String> keys = workCalendarCache.getKeys();
		for(String key : keys)
		{
			// The result follows the order of the list returned by getKeys.
			list.add((WorkCalendar) workCalendarCache.get(key).getObjectValue());
		}
		return list;
	}

	@Override
	public Collection<org.dom4j.Element> toDom() {
		Collection<WorkCalendar> coll = this.asList();
		ArrayList<org.dom4j.Element> domColl = new ArrayList<org.dom4j.Element>();

		for (WorkCalendar el : coll)
			domColl.add(el.toDom());

		return domColl;
	}

	@Override
	public boolean runRSP() {
		return true;
	}

	@Override
	public boolean shutdownRSP() {
		// Shutdown does nothing
		return true;
	}

	@Override
	public boolean stopRSP() {
		// Stop does nothing
		return true;
	}
}
