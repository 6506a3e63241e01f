/*
 * Keeps resources in the Ehcache cache named resource, keyed by resource id. The inherited
 * container maps each resource type to its ids with null values, serving only as a type index. Id
 * lookups, key sets and full listings read the cache, while type lookups walk the index and fetch
 * each id from the cache. initializeRSP must be called before any other method, since each one
 * uses the cache it opens; the run, stop and shutdown hooks only return true.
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

public class EhCachedResourceMap extends AbstractElementMap<Resource>
{
	private static final long	serialVersionUID	= 1L;
	
	private CacheManager cacheManager = null;
	/**
	 * Stays null until initializeRSP assigns it, so calls made earlier fail on it.
	 */
	Ehcache resourceCache = null;
	private final String RESOURCE_CACHE = "resource";
	
	@Override
	public boolean initializeRSP()
	{
		cacheManager = CacheManager.newInstance();
		resourceCache = cacheManager.getEhcache(RESOURCE_CACHE);
		return true;
	}


	@Override
	public int getSize()
	{
		return resourceCache.getSize();
	}
	
	@Override
	public void addEntry(Resource obj)
	{
		String type = obj.getType();
		String name = obj.getId();
		Element e = new Element(name,obj);
		resourceCache.put(e);
		// The container stores just type and id with a null value; the resource object is held
		// only in the cache.
		container.put(type,name,null);
		
	}
	
	@Override
	public void updateEntry(Resource selectedResource)
	{
		// Removing by id clears the index entry under whatever type the id had. Re-adding then
		// files the resource under its current type, so a type change leaves no stale link.
		this.removeEntryBy(selectedResource.getId());
		this.addEntry(selectedResource);

	}

	@Override
	public void removeEntry(Resource obj) {
		String type = obj.getType();
		String name = obj.getId();
		Element e = resourceCache.get(name);
		resourceCache.removeElement(e);
		container.remove(type,name);
	}
	
	
	@Override
	public Resource getEntryBy(String key)
	{
		// Yields null when the id is not cached.
		if(resourceCache.get(key)==null)
		{
			return null;
		}
		return (Resource) resourceCache.get(key).getObjectValue();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<Resource> getByType(String type)
	{
		List<Resource> resources = new ArrayList<Resource>();
		Map<String, Resource> map = container.getByKey1(type);
		if(map == null)
		{
			return Collections.emptyList();
		}
		for(String id : map.keySet())
		{
			// Ids present in the index but missing from the cache contribute null entries.
			resources.add(getEntryBy(id));
		}
		return resources;
	}

	@Override
	public Resource removeEntryBy(String key)
	{
		if(resourceCache.get(key)==null)
		{
			return null;
		}
		Element e = resourceCache.get(key);
		resourceCache.removeElement(e);
		// The index entry is found by id alone, so the caller needs no type.
		container.removeByKey2(key);
		return (Resource) e.getObjectValue();
	}


	@Override
	public void clear()
	{
		// The cache is flushed and emptied first. The index is then cleared from copies of its key
		// sets, so removal does not disturb the iteration.
		resourceCache.flush();
		resourceCache.removeAll();
		for(String type : new ArrayList<String>(container.key1Set()))
		{
			Map<String, Resource> map = container.getByKey1(type);
			if(map != null)
			{
				for(String id : new ArrayList<String>(map.keySet()))
				{
					container.remove(type,id);
				}
			}
		}
	}

	@Override
	public Set<String> getTypes()
	{
		return container.key1Set();
	}

	@Override
	public Set<String> keySet()
	{
		// Keys are taken from the cache, not from the type index.
		@SuppressWarnings("unchecked")
		List<String> lst = resourceCache.getKeys();
		return new HashSet<String>(lst);
	}

	@Override
	public boolean containsType(String type)
	{
		return container.containsKey1(type);
	}

	@Override
	public boolean containsKey(String key)
	{
		return resourceCache.isKeyInCache(key);
	}

	@Override
	public void addAll(Collection<Resource> coll)
	{
		for(Resource obj : coll)
		{
			this.addEntry(obj);
		}
	}

	@Override
	public void removeAll(Collection<Resource> coll)
	{
		for(Resource a : coll)
		{
			this.removeEntry(a);
		}
	}


	@Override
	public List<Resource> asList()
	{
		List<Resource> list = new ArrayList<Resource>();
		
		@SuppressWarnings("unchecked")
		List<String> lst = resourceCache.getKeys();
		// Each value is fetched by key in the cache's key-list order.
		for(String id : lst)
		{
			list.add((Resource)resourceCache.get(id).getObjectValue());
		}
		return list;
	}


	@Override
	public Collection<org.dom4j.Element> toDom()
	{
		Collection<Resource> coll = this.asList();
		Collection<org.dom4j.Element> col = new ArrayList<org.dom4j.Element>();
		for(Resource obj : coll)
		col.add(obj.toDom());
		return col;
	}

	@Override
	public boolean runRSP()
	{
		// Loads nothing; the map is filled only by addEntry and addAll.
		return true;
	}
	
	@Override
	public boolean shutdownRSP()
	{
		return true;
	}

	@Override
	public boolean stopRSP()
	{
		return true;
	}
	

}
