package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.dom4j.Element;

/**
 * Simple Image object for all ICoreObject object, which use a model. It is a generic object. By adding the ICoreObject
 * interface you can send it to Core and it will be handled as a simple ICoreObject.
 * 
 */
public class Model implements ICoreObject {

	/**
	 * A generic ICoreObject whose only state is its id and attribute map. Every other interface
	 * method returns null or 0, or does nothing.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * A LinkedHashMap keeps attributes in insertion order, unless a caller supplies a different
	 * map.
	 */
	private Map<String, String> modelAttributesMap = new LinkedHashMap<String, String>();

	public Model() {
		super();
	}

	public Model(String id, Map<String, String> modelAttributesMap) {
		super();
		this.id = id;
		// The caller's map is stored by reference, so later changes to it show up in this model.
		this.modelAttributesMap = modelAttributesMap;
	}

	public Map<String, String> getModelAttributesMap() {
		return modelAttributesMap;
	}

	public void setModelAttributesMap(Map<String, String> modelAttributesMap) {
		this.modelAttributesMap = modelAttributesMap;
	}

	@Override
	public IObservable getCopy() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	/**
	 * Does nothing, so the id can only be set through the constructor.
	 */
	@Override
	public void setId(String id) {

	}

	@Override
	public void setName(String name) {

	}

	@Override
	public void setTransactionID(long transactionID) {

	}

	@Override
	public long getTransactionID() {
		return 0;
	}

	@Override
	public void resetTransactionID() {

	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public Element toDom() {
		return null;
	}

	@Override
	public Locator getLocator() {
		return null;
	}

	@Override
	public Lock getLock() {
		return null;
	}

}
