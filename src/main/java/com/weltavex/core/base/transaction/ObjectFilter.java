package com.weltavex.core.base.transaction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects the objects added, updated and removed within a transaction, grouped by a key (by default the object's class name, under which
 * the observers are registered). Each object is held once with the operation that sums up what happened to it: added then updated stays
 * added, added then removed disappears, updated then removed is removed.
 * 
 */
public class ObjectFilter<T>
{
	private final Map<String, Map<T, Operation>> operations = new LinkedHashMap<String, Map<T, Operation>>();

	public void add(T object)
	{
		add(object.getClass().getName(), object);
	}

	public void add(String key, T object)
	{
		final Map<T, Operation> map = getOperations(key);
		final Operation operation = map.get(object);
		if (operation == null)
		{
			map.put(object, Operation.ADD);
		} else if (operation == Operation.REMOVE)
		{
			// removed and added again within the same transaction: the object still exists and has changed
			map.put(object, Operation.MODIFY);
		}
	}

	public void update(T object)
	{
		update(object.getClass().getName(), object);
	}

	public void update(String key, T object)
	{
		final Map<T, Operation> map = getOperations(key);
		if (!map.containsKey(object))
		{
			map.put(object, Operation.MODIFY);
		}
	}

	public void remove(T object)
	{
		remove(object.getClass().getName(), object);
	}

	public void remove(String key, T object)
	{
		final Map<T, Operation> map = getOperations(key);
		if (map.get(object) == Operation.ADD)
		{
			map.remove(object);
		} else
		{
			map.put(object, Operation.REMOVE);
		}
	}

	public void updateAll(List<? extends T> objects)
	{
		for (final T object : objects)
		{
			update(object);
		}
	}

	public void removeAll(List<? extends T> objects)
	{
		for (final T object : objects)
		{
			remove(object);
		}
	}

	public Set<String> keySet()
	{
		return operations.keySet();
	}

	public List<T> getAdded(String key)
	{
		return get(key, Operation.ADD);
	}

	public List<T> getUpdated(String key)
	{
		return get(key, Operation.MODIFY);
	}

	public List<T> getRemoved(String key)
	{
		return get(key, Operation.REMOVE);
	}

	private List<T> get(String key, Operation wanted)
	{
		final List<T> objects = new ArrayList<T>();
		final Map<T, Operation> map = operations.get(key);
		if (map != null)
		{
			for (final Map.Entry<T, Operation> entry : map.entrySet())
			{
				if (entry.getValue() == wanted)
				{
					objects.add(entry.getKey());
				}
			}
		}
		return objects;
	}

	private Map<T, Operation> getOperations(String key)
	{
		Map<T, Operation> map = operations.get(key);
		if (map == null)
		{
			map = new LinkedHashMap<T, Operation>();
			operations.put(key, map);
		}
		return map;
	}
}
