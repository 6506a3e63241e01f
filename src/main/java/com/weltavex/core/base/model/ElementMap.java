package com.weltavex.core.base.model;

import com.weltavex.core.base.RSPComponentLifecycle;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Map that holds {@link ICoreObject}.
 */
public interface ElementMap<T extends ICoreObject> extends RSPComponentLifecycle
{

	/**
	 * Interface fields are implicitly public static final, so every implementation shares this one
	 * logger.
	 */
	Logger logger = Logger.getLogger(ElementMap.class);

	/**
	 * Entries are keyed by getId and grouped by getType.
	 */
	public void addEntry(T entry);

	public void updateEntry(T entry);

	public void removeEntry(T entry);

	public T getEntryBy(String id);

	public Collection<T> getByType(String type);

	public T removeEntryBy(String id);

	public void removeEntryByType(String type);

	public void removeEntryByTypes(Collection<String> types);

	/**
	 * Looks up by entry id.
	 */
	public boolean containsKey(String key);

	/**
	 * The argument is an entry type, not an id, despite its name.
	 */
	public boolean containsType(String key);

	public void clear();

	/**
	 * Removes all elements by the given type.
	 * 
	 * @param type
	 */
	public void removeByType(String type);

	/**
	 * Removes all elements by the given types.
	 * 
	 * @param types
	 */
	public void removeTypes(Collection<String> types);

	/**
	 * Add all elements from {@link Collection}.
	 * 
	 * @param coll
	 */
	public void addAll(Collection<T> coll);

	/**
	 * Remove all elements in {@link Collection} from the internal {@link ElementMap}.
	 * 
	 * @param coll
	 */
	public void removeAll(Collection<T> coll);

	/**
	 * Get a {@link Set} of all available Element types.
	 * 
	 * @return Set
	 */
	public Set<String> getTypes();

	/**
	 * Get a {@link Set} of all used Ids in the internal {@link ElementMap}.
	 * 
	 * @return Set
	 */
	public Set<String> keySet();

	/**
	 * Get a {@link List} of all Elements of the internal {@link ElementMap}.
	 * 
	 * @return List
	 */
	public List<T> asList();

	/**
	 * Get All Elements of the internal {@link ElementMap} as {@link Collection} of dom4j Elements.
	 * 
	 * @return Collection
	 */
	public Collection<Element> toDom();

	/**
	 * Returns the number of stored elements.
	 * 
	 * @return the size
	 */
	public int getSize();


}
