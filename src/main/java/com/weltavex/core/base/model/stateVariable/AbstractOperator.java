package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.ITransactionObject;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Task;
import com.weltavex.core.helper.ISO8601FormatFactory;

import org.apache.log4j.Logger;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public abstract class AbstractOperator<T> implements Operator<T>, ITransactionObject
{
	private static final long serialVersionUID = 1L;
	static Logger logger = Logger.getLogger(AbstractOperator.class);

	protected String stateVariableId;
	protected long time;
	protected Task cause;
	protected Long oid;
	/**
	 * Being transient, this is not serialized, so a deserialized operator reads 0, the same value
	 * resetTransactionID sets.
	 */
	protected transient long txID = 0L;

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.Operator#setTime(long)
	 */
	public void setTime(long time)
	{
		this.time = time;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.Operator#getTime()
	 */
	public long getTime()
	{
		return time;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.Operator#setCause(com.weltavex.core.base
	 * .model.Task)
	 */
	public void setCause(Task cause)
	{
		this.cause = cause;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.Operator#getCause()
	 */
	public Task getCause()
	{
		return cause;
	}

	/**
	 * Each subclass defines the order. BooleanChange, for example, orders by time and breaks ties
	 * by identity hash.
	 */
	public abstract int compareTo(Object that);

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.hibernate.model.IPersistable#getOid()
	 */
	public Long getOid()
	{
		return this.oid;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.hibernate.model.IPersistable#setOid(java.lang.Long)
	 */
	public void setOid(Long inOid)
	{
		this.oid = inOid;
	}

	@Override
	public String toString()
	{
		// Builds a string such as "BooleanChange(<ISO 8601 time>, true)", where the value comes
		// from the subclass's getValue.
		return this.getClass().getSimpleName()
		+ "("
		+ ISO8601FormatFactory.getInstance().getDateFormat()
		.format(this.time)
		+ ", " + this.getValue() + ")";
	}

	public Element toDom(String elementType)
	{
		// The element is created detached with the caller's tag; subclasses such as BooleanChange
		// then add Type and Value.
		Element opEl = DocumentFactory.getInstance().createElement(elementType);
		opEl.addAttribute("Time",
		ISO8601FormatFactory.getInstance().getDateFormat()
		.format(time));
		opEl.addAttribute("StateVariable", stateVariableId);
		return opEl;
	}

	protected void fromDom(Element opEl, Task cause)
	{
		String txTime = opEl.attributeValue("Time");
		this.time = ISO8601FormatFactory.getInstance().getDateFormat()
		.parse(txTime);
		// The cause task is not stored in the element, so the caller must supply it.
		this.cause = cause;
		stateVariableId = opEl.attributeValue("StateVariable");
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.Operator#getStateVariableId()
	 */
	public String getStateVariableId()
	{
		return stateVariableId;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.Operator#setStateVariableId(java
	 * .lang.String)
	 */
	public void setStateVariableId(String stateVariableId)
	{
		this.stateVariableId = stateVariableId;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.Operator#getStateVariable()
	 */
	@Deprecated
	public StateVariable<T> getStateVariable()
	{
		// Resolves the variable on each call through the resource named by the cause task. It
		// returns null when no resource map is available.
		ElementMap<com.weltavex.core.base.model.Resource> resMap = RSPContainerHelper
		.getResourceMap(false);
		String refResourceId = cause.getResourceId();
		if (resMap != null)
		{
			Resource res = resMap.getEntryBy(refResourceId);
			return (StateVariable<T>) res.getStateVariableBy(stateVariableId);
		}
		else
			return null;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.Operator#setStateVariable(com.weltavex
	 * .core.base.model.stateVariable.StateVariable)
	 */
	@Deprecated
	public void setStateVariable(StateVariable<T> stateVariable)
	{
		// Only the id is kept, so getStateVariable later finds the variable again through the
		// resource map.
		stateVariableId = stateVariable.getId();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.ITransactionObject#getTransactionID()
	 */
	@Override
	public long getTransactionID()
	{
		return txID;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.ITransactionObject#resetTransactionID()
	 */
	@Override
	public void resetTransactionID()
	{
		txID = 0;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.ITransactionObject#setTransactionID(long)
	 */
	@Override
	public void setTransactionID(long txID)
	{
		this.txID = txID;
	}
}
