package com.weltavex.core.base.model;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.PropertiesException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.helper.MapOfLinkedHashMaps;
import com.weltavex.core.helper.MapOfMaps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * <code>AbstractElementMap</code> is an abstract implementation of the {@link ElementMap} interface.
 * It provides the basic functionality implementation of {@link ICoreObject}s in a Collection.
 * <p>
 * For instance, there is a CachedResourceMap which extends this class.
 *
 *
 * @param <T> the {@link ICoreObject} type contained in this collection
 */
public abstract class AbstractElementMap<T extends ICoreObject> implements ElementMap<T> {

	private static final long			serialVersionUID	= 1L;

	/**
	 * The <code>Map</code> that contains the {@link ICoreObject}s grouped by their type and identified by their id
	 */
	protected MapOfMaps<String, String, T>	container			= new MapOfLinkedHashMaps<String, String, T>();

	/**
	 * Gets the number of {@link ICoreObject}s in the internal <code>Map</code>
	 *
	 * @return the number of contained {@link ICoreObject}s
	 */

	@Override
    public int getSize() {
		return container.size();
	}

	/**
	 * Adds an {@link ICoreObject} to the <code>Map</code>
	 *
	 * @param pCoreObject an {@link ICoreObject} to add to the <code>Map</code>
	 */
	@Override
    public void addEntry(T pCoreObject) {
		String pKey2 = pCoreObject.getId();
		// Ids are unique across all types: the check uses the id alone, so the same id under
		// another type is also rejected unless the isOverWriteAgentObject property for this class
		// name is true.
		if (container.containsKey2(pKey2) && !RSPConfig.getPropertyBool(getClass().getName(), "isOverWriteAgentObject", null)) {
			String simpleName = getClass().getSimpleName();
			PropertiesException pEx = new RSPException("element-map < " + simpleName + " > already contains an agentObject with id: " + pKey2
					+ " and type " + pCoreObject.getType() + "!", "rsp.map.alreadyContains").addProperty("key", pKey2).addProperty("agentObjectName",
					simpleName).addProperty("agentObjectType", pCoreObject.getType());
			logger.error(pEx, pEx);
			throw pEx;
		}
		String key1 = pCoreObject.getType();
		String key2 = pCoreObject.getId();
		container.put(key1, key2, pCoreObject);
	}

	/**
	 * Updates a {@link ICoreObject} in the <code>Map</code>, replacing any existing {@link ICoreObject} with the same id
	 *
	 * @param pCoreObject an {@link ICoreObject} to put into the <code>Map</code>
	 */
	@Override
    public void updateEntry(T pCoreObject) {
		// Removing by id first means an object whose type changed is not left behind under its old
		// type.
		removeEntryBy(pCoreObject.getId());
		String key1 = pCoreObject.getType();
		String key2 = pCoreObject.getId();
		container.put(key1, key2, pCoreObject);
	}

	/**
	 * Removes a {@link ICoreObject} from the <code>Map</code> whose type and id match that of the specified {@link ICoreObject}
	 *
	 * @param pCoreObject ICoreObject that needs to removed
	 */
	@Override
    public void removeEntry(T pCoreObject) {
		// Both type and id must match; an object whose type changed after it was added is not
		// found under its new type.
		String key1 = pCoreObject.getType();
		String key2 = pCoreObject.getId();
		container.remove(key1, key2);
	}

	/**
	 * Finds a {@link ICoreObject} inside the <code>Map</code>
	 *
	 * @param pID the id of the {@link ICoreObject} that needs to be found
	 * @return the found {@link ICoreObject} or <b>null</b> if the {@link ICoreObject} was not present
	 */
	@Override
    public T getEntryBy(String pID) {
		return container.getByKey2(pID);
	}

	@SuppressWarnings("unchecked")
	@Override
    public Collection<T> getByType(String pType) {
		List<T> result = new ArrayList<T>();
		Map<String, T> typeGroup = container.getByKey1(pType);
		// An unknown type gives an immutable empty list; a known type gives a new list in the
		// group's key order.
		if (typeGroup == null) {
			return Collections.emptyList();
		}
		Set<String> keys2 = typeGroup.keySet();
		for (String key : keys2) {
			T get = typeGroup.get(key);
			result.add(get);
		}
		return result;
	}

	/**
	 * Removes a {@link ICoreObject} from the <code>Container</code>
	 *
	 * @param pID the id of the {@link ICoreObject} to be removed
	 * @return the removed {@link ICoreObject} or <b>null</b> if the {@link ICoreObject} was not present
	 */
	@Override
    public T removeEntryBy(String pID) {
		return container.removeByKey2(pID);
	}

	/**
	 * Removes all of the ICoreObjects of the specified type from the <code>Container</code>
	 *
	 * @param pType of which the ICoreObjects should be removed
	 */
	@Override
    public void removeEntryByType(String pType) {
		container.removeByKey1(pType);
    }

	
	
	@Override
	public void removeEntryByTypes(Collection<String> types) {
		for (String type : types) {
			container.removeByKey1(type);
    }
	}

	/**
	 * Clears this <code>Collection</code> of all elements
	 */
	@Override
    public void clear() {
		container.clear();
	}

	/**
	 * Gets a set of <code>String</code>s containing all the types that are present in the <code>Container</code>
	 *
	 * @return a set of <code>String</code>s containing all the types that are present in the <code>Container</code>
	 */
	@Override
    public Set<String> getTypes() {
		return container.key1Set();
	}

	/**
	 * Gets a set of <code>String</code>s containing all the keys that are present in the <code>Container</code>,
	 * <b>ID</b>s of all the present {@link ICoreObject}
	 *
	 * @return a set of <code>String</code>s containing all the keys that are present in the <code>Container</code>,
	 *         <b>ID</b>s of all the present {@link ICoreObject}
	 */
	@Override
    public Set<String> keySet() {
		return container.key2Set();
	}

	/**
	 * Returns true if the <code>Collection</code> contains a group of ICoreObjects with the specified type
	 *
	 * @return true if the <code>Collection</code> contains a group of ICoreObjects with the specified type
	 */
	@Override
    public boolean containsType(String pType) {
		return container.containsKey1(pType);
	}

	/**
	 * Returns true if the <code>Collection</code> contains an <code>ICoreObject</code> with the specified id
	 *
	 * @return true if the <code>Collection</code> contains an <code>ICoreObject</code> with the specified id
	 */
	@Override
    public boolean containsKey(String contained) {
		return container.containsKey2(contained);
	}

	/**
	 * Adds all ICoreObjects that are present in the specified collection
	 */
	@Override
    public void addAll(Collection<T> pArg0) {
		// Each object goes through addEntry, so a duplicate id stops the loop with an exception
		// and the objects added before it remain.
		for (ICoreObject iCoreObject : pArg0) {
			addEntry((T) iCoreObject);
}
	}

	/**
	 * Removes all ICoreObjects that are present in the specified collection
	 */
	@Override
    public void removeAll(Collection<T> pArg0) {
		// Each object is removed by its own type and id pair; objects not present are skipped
		// without error.
		for (ICoreObject iCoreObject : pArg0) {
			removeEntry((T) iCoreObject);
		}
	}

	@Override
    public List<T> asList() {
		// A new list on every call; adding to or removing from it does not change the map.
		return new ArrayList<T>(container.asList());
	}

	/**
	 * Removes a group, specified by type, of ICoreObjects from the <code>Collection</code>
	 */
	@Override
    public void removeByType(String pType) {
		container.removeByKey1(pType);
	}
	
	/**
	 * Removes all of the ICoreObjects of the specified types from the <code>Collection</code>
	 *
	 * @param types
	 */
	@Override
    public void removeTypes(Collection<String> types) {
		for (String type : types) {
			container.removeByKey1(type);
		}
	}

	@Override
    public Collection<Element> toDom() {
		// One DOM element per contained object, in asList order.
		Collection<T> asList = asList();
		ArrayList<Element> dom = new ArrayList<Element>();
		for (ICoreObject object : asList) {
			dom.add(object.toDom());
		}
		return dom;
	}

	/**
	 * Checks that a PersistenceHandler is configured when the database is activated and returns <code>true</code>.
	 *
	 * @throws RSPException if the database is activated but no PersistenceHandler is configured
	 */
	@Override
	public boolean initializeRSP() {
		// A missing handler is reported by throwing; this method never returns false.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.getPersistenceHandler(false) == null) {
			throw new RSPException("Database is activated, yet no PersistenceHandler is configured!", "rsp.db.persistencehandler.missing");
		}
		return true;
	}

	/**
	 * The default implementation of {@link ElementMap} has nothing to run and will always return <code>true</code>.
	 * <p>
	 * The CachedResourceMap/CachedOrderMap will call a special {@link ResourceDAO}/{@link OrderDAO}
	 * method to retrieve all Resources and populate the ElementMap.
	 *
	 */
	@Override
	public boolean runRSP() {
		return true;
	}

    @Override
    public boolean stopRSP() {
        return true;
    }
    
	/**
	 * The Collection will always return <code>true</code>, no cleanup required.
	 *
	 * @return always <code>true</code>.
	 */
	@Override
	public boolean shutdownRSP() {
		return true;
	}

}
