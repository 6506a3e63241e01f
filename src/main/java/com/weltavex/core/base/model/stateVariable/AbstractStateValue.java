package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.model.ITransactionObject;
import com.weltavex.core.helper.ISO8601FormatFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Represents the common attributes and operations of a state value
 *
 * @param <T>
 *            the datatype of the state value
 */
public abstract class AbstractStateValue<T> implements StateValue<T>,
ITransactionObject, Comparable<AbstractStateValue<T>>
{

	/**
	 * Base for timed values. The id may list several order ids separated by commas.
	 */
	private static final long serialVersionUID = 1L;

	// used for logging
	static Logger logger = Logger.getLogger(AbstractStateValue.class);
	/**
	 * This is the id of the order associated to this transaction.
	 */
	protected String orderId;

	/**
	 * The orderIds split into a List.
	 */
	protected List<String> orderIds;

	/**
	 * The time (in milliseconds) this InputValue is setup to take effect in the
	 * plant.
	 */
	protected long time;

	/**
	 * The object identifier used for hibernate persistence tracking.
	 */
	protected Long oid;

	/**
	 * The type of the state value
	 */
	protected String type;

	/**
	 * The state variable that contains this state value
	 */
	protected StateVariable<T> parent;

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateValue#getId()
	 */
	public String getId()
	{
		return orderId;
	}

	/**
	 * Gets the comma separated id of this StateValue split into a List.
	 * 
	 * @return a List<String> of the orderId(s)
	 */
	public List<String> getIdsAsList()
	{
		// Replaces the orderIds field on every call. For example, "A, B" gives [A, B] and "A,,B"
		// gives [A, "", B]. String.split drops trailing empty parts, so "A," gives [A].
		orderIds = new ArrayList<String>();

		if ((getId() != null) && !getId().isEmpty())
		{
			String[] parts = getId().split(",");

			for (String part : parts)
			{
				orderIds.add(part.trim());
			}
		}
		return orderIds;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateValue#setId(java.lang.String)
	 */
	public void setId(String id)
	{
		orderId = id;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateValue#setTime(long)
	 */
	public void setTime(long time)
	{
		this.time = time;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateValue#getTime()
	 */
	public long getTime()
	{
		return time;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.hibernate.model.IPersistable#getOid()
	 */
	@Override
	public Long getOid()
	{
		return this.oid;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.hibernate.model.IPersistable#setOid(java.lang.Long
	 * )
	 */
	@Override
	public void setOid(Long inOid)
	{
		this.oid = inOid;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateValue#getType()
	 */
	public String getType()
	{
		return type;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateValue#setType(java.lang.String)
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	protected AbstractStateValue()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateValue#setParent(com.weltavex.core
	 * .base.model.stateVariable.StateVariable)
	 */
	public void setParent(StateVariable<T> stateVariableImpl)
	{
		parent = stateVariableImpl;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateValue#getParent()
	 */
	public StateVariable<T> getParent()
	{
		return parent;
	}

	/**
	 * Returns a DOM element representing this StateValue
	 * 
	 * @return An Element representing this StateValue
	 */
	protected Element toDom(String elementType)
	{
		Element inputVal = DocumentFactory.getInstance().createElement(
		elementType);

		// A time of 0 is written as "0" instead of a formatted date, and fromDom maps "0" back to
		// 0L.
		String timeString;

		// clean up the time string
		if (time == 0L)
			timeString = "0";
		else
			timeString = ISO8601FormatFactory.getInstance().getDateFormat()
			.format(time);

		// clean up orderId
		if (orderId == null)
			orderId = "";

		// clean up typeString
		if (type == null)
			type = "";

		inputVal.addAttribute("Id", orderId);
		inputVal.addAttribute("Time", timeString);
		inputVal.addAttribute("Type", type);
		return inputVal;
	}

	/**
	 * Reconstructs this StateValue from a DOM element
	 * 
	 * @param inputValueEl
	 *            The DOM element to reconstruct from
	 */
	protected void fromDom(Element inputValueEl)
	{
		// The Time attribute is required: calling equals on a missing value throws
		// NullPointerException.
		String tx = inputValueEl.attributeValue("Time");
		if (tx.equals("0"))
			time = 0L;
		else
			time = ISO8601FormatFactory.getInstance().getDateFormat()
			.parse(tx);
		orderId = inputValueEl.attributeValue("Id");
		type = inputValueEl.attributeValue("Type");
	}

	@Override
	public String toString()
	{
		String timeString = ISO8601FormatFactory.getInstance()
		.getXmlDateFormat().format(time);
		return this.getClass().getSimpleName() + " (" + timeString + ", "
		+ this.getValue() + ")";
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

	protected transient long txID = 0L;

	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(AbstractStateValue<T> object)
	{
		AbstractStateValue<T> that = object;
		Long thisOid = this.oid;
		Long thatOid = that.getOid();
		// Equal non-null oids mean the same persisted value. Otherwise only time decides, so two
		// distinct values with the same time compare as 0.
		if ((thisOid != null) && (thatOid != null) && thisOid.equals(thatOid))
		{
			return 0; // they are the same inputValue
		}
		else
		{
			// compare on time
			long thisTime = this.time;
			long thatTime = that.getTime();
			if (thisTime == thatTime)
			{
				return 0;
			}
			else
			{
				return (thisTime > thatTime) ? 1 : -1;
			}
		}
	}
}
