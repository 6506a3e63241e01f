package com.weltavex.core.base.model;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.Locator;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * <code>AgentObject</code> represents all Core Objects. It provides assistance in implementing {@link ICoreObject} and
 * provides some required methods and fields.
 * <p>
 * It implements IAgentObject and Serializable
 * 
 * 
 */
public abstract class AgentObject implements Serializable, IAgentObject {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Logger for AgentObject
	 */
	protected static Logger		logger				= Logger.getLogger(AgentObject.class);

	/**
	 * The id of this object
	 */
	protected String			id;

	/**
	 * The name of this object
	 */
	protected String			name;

	protected Long				oid;

	/**
	 * Being transient, txID is 0 after deserialization, the same value resetTransactionID sets.
	 */
	protected transient long	txID				= 0L;

	/**
	 * Gets the Id of this object
	 * 
	 * @see com.weltavex.core.base.model.ICoreObject#getId()
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * Gets the display name of this object.
	 * 
	 * @see com.weltavex.core.base.model.ICoreObject#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Sets the Id of this object. A <code>null</code> or empty Id results in a {@link RSPException}!
	 * 
	 * @param pId the id to use
	 */
	@Override
	public void setId(String pId) {
		// Only null and the empty string are rejected; an id of blanks is accepted.
		if (pId == null || pId.length() == 0) {
			throw new RSPException("The Id of an " + getClass().getName() + " may not be null or empty",
					"datamodel.nullid", "ao", getClass().getName());
		}
		id = pId;
	}

	/**
	 * Sets the display name of this object
	 * 
	 * @param pName the name to set
	 */
	@Override
	public void setName(String pName) {
		// Unlike setId, a null name does not throw; it is logged and replaced by an empty string.
		if (pName == null) {
			logger.error("Tried to set Name of " + getClass().getName() + " with id " + getId()
					+ " to null. Using empty string instead!");
			pName = "";
		}
		name = pName;
	}

	public Long getOid() {
		return oid;
	}

	public void setOid(Long pOid) {
		oid = pOid;
	}

	@Override
	public abstract Element toDom();

	/**
	 * Returns the {@link ICoreObject}s location
	 */
	@Override
	public String toString() {

		Locator locator = getLocator();
		return locator.toString();
	}

	/**
	 * Copies this object's id and name into the specified {@link IAgentObject}
	 * 
	 * @param pICoreObject
	 */
	protected void deepCopy(IAgentObject pICoreObject) {

		// Goes through the target's own setId and setName, so whatever checks the target applies
		// also apply to the copied values.
		pICoreObject.setId(this.getId());
		pICoreObject.setName(this.getName());
	}

	@Override
	public abstract boolean equals(Object pobj);

	/**
	 * Get a hash code for this object based on its {@link Locator}
	 * 
	 * @see com.weltavex.core.base.model.ICoreObject#getLocator()
	 */
	@Override
	public int hashCode() {
		return getLocator().hashCode();
	}

	@Override
	public Locator getLocator() {
		// The default locator is the simple class name followed by the id, e.g. Order then 42 for
		// an Order with id "42".
		Locator locator = new Locator();
		locator.append(getClass().getSimpleName());
		locator.append(getId());
		return locator;
	}

	@Override
	public long getTransactionID() {
		return txID;
	}

	@Override
	public void resetTransactionID() {
		txID = 0;
	}

	@Override
	public void setTransactionID(final long txID) {
		this.txID = txID;
	}

}
