/*
 * Keeps orders in the Ehcache cache named order, keyed by order id. The inherited container
 * records each id under its order type with a null value, acting as a type index. Lookups by id go
 * to the cache, while lookups by type walk the index and fetch each id from the cache.
 * initializeRSP must run first, because every other method uses the cache it opens; the run, stop
 * and shutdown hooks do nothing.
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

public class EhCachedOrderMap extends AbstractElementMap<Order>
{
	private static final long	serialVersionUID	= 1L;
	
	private CacheManager cacheManager = null;
	/**
	 * Null until initializeRSP assigns it.
	 */
	Ehcache orderCache = null;
	private final String ORDER_CACHE = "order";
	
	@Override
	public boolean initializeRSP()
	{
		cacheManager = CacheManager.newInstance();
		orderCache = cacheManager.getEhcache(ORDER_CACHE);
		return true;
	}


	@Override
	public int getSize()
	{
		return orderCache.getSize();
	}
	
	@Override
	public void addEntry(Order obj)
	{
		String type = obj.getType();
		String name = obj.getId();
		Element e = new Element(name,obj);
		orderCache.put(e);
		// Only the type-to-id link goes into the container; the order itself lives in the cache.
		// getByType therefore resolves ids back through getEntryBy.
		container.put(type,name,null);
		
	}
	
	@Override
	public void updateEntry(Order selectedOrder)
	{
		// Removing by id first drops the old index entry for that id, so an order whose type
		// changed is indexed only under its new type. An order not yet cached is simply added.
		this.removeEntryBy(selectedOrder.getId());
		this.addEntry(selectedOrder);

	}

	@Override
	public void removeEntry(Order obj) {
		String type = obj.getType();
		String name = obj.getId();
		Element e = orderCache.get(name);
		orderCache.removeElement(e);
		container.remove(type,name);
	}
	
	
	@Override
	public Order getEntryBy(String key)
	{
		// Returns null for an id the cache does not hold.
		if(orderCache.get(key)==null)
		{
			return null;
		}
		return (Order) orderCache.get(key).getObjectValue();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<Order> getByType(String type)
	{
		List<Order> orders = new ArrayList<Order>();
		Map<String, Order> map = container.getByKey1(type);
		if(map == null)
		{
			return Collections.emptyList();
		}
		for(String id : map.keySet())
		{
			// An id still in the index but no longer in the cache adds a null to the result.
			orders.add(getEntryBy(id));
		}
		return orders;
	}

	@Override
	public Order removeEntryBy(String key)
	{
		if(orderCache.get(key)==null)
		{
			return null;
		}
		Element e = orderCache.get(key);
		orderCache.removeElement(e);
		container.removeByKey2(key);
		return (Order) e.getObjectValue();
	}


	@Override
	public void clear()
	{
		// The type and id sets are copied before removal so the container is not changed while it
		// is being iterated. The cache is then emptied and flushed.
		for(String type : new ArrayList<String>(container.key1Set()))
		{
			Map<String, Order> map = container.getByKey1(type);
			if(map == null)
			{
				continue;
			}
			for(String id : new ArrayList<String>(map.keySet()))
			{
				container.remove(type,id);
			}
		}
		orderCache.removeAll();
		orderCache.flush();
	}

	@Override
	public Set<String> getTypes()
	{
		return container.key1Set();
	}

	@Override
	public Set<String> keySet()
	{
		// Keys come from the cache rather than from the type index.
		@SuppressWarnings("unchecked")
		List<String> lst = orderCache.getKeys();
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
		return orderCache.isKeyInCache(key);
	}

	@Override
	public void addAll(Collection<Order> coll)
	{
		for(Order obj : coll)
		{
			this.addEntry(obj);
		}
	}

	@Override
	public void removeAll(Collection<Order> coll)
	{
		for(Order a : coll)
		{
			this.removeEntry(a);
		}
	}


	@Override
	public List<Order> asList()
	{
		List<Order> list = new ArrayList<Order>();
		
		@SuppressWarnings("unchecked")
		List<String> lst = orderCache.getKeys();
		// The result follows the order of the cache's key list.
		for(String id : lst)
		{
			list.add((Order)orderCache.get(id).getObjectValue());
		}
		return list;
	}


	@Override
	public Collection<org.dom4j.Element> toDom()
	{
		Collection<Order> coll = this.asList();
		Collection<org.dom4j.Element> col = new ArrayList<org.dom4j.Element>();
		for(Order obj : coll)
		col.add(obj.toDom());
		return col;
	}

	@Override
	public boolean runRSP()
	{
		// Loads nothing; entries arrive only through addEntry and addAll.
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
