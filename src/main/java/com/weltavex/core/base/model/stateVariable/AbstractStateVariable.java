package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.query.comparator.StateValueComparator;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.xmlio.DomHelper;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Abstract implementation of some StateVariable responsibilities.
 *
 * @param <T>
 *            The data type of the state variable
 */
public abstract class AbstractStateVariable<T> implements StateVariable<T>
{
	private static final long serialVersionUID = 1L;

	protected static final Logger logger = Logger
	.getLogger(AbstractStateVariable.class);

	protected String id;

	protected String name;

	protected Long oid;

	protected boolean hidden;

	protected String interpretation = "None";

	protected String uom = "None";

	protected Resource parent;

	protected T actualState;

	protected T actualMin;

	protected T actualMax;

	protected T lowerBound;

	protected T upperBound;

	/**
	 * 0 marks the object as not part of a transaction.
	 */
	protected transient long txID = 0L; // default is all non-transactional

	/**
	 * The encapsulated state values for this StateVariable object. All state
	 * values are kept in sorted order, which is necessary for correct operation
	 * of many algorithms and methods.
	 */
	protected SortedSet<StateValue<T>> values;

	protected AbstractStateVariable()
	{
		// All sorted views and copies use StateValueComparator, and getValueAt depends on that
		// ordering.
		values = new TreeSet<StateValue<T>>(new StateValueComparator());
	}

	/**
	 * Sets the id of this state variable
	 * 
	 * @param inId
	 *            the id
	 */
	public void setId(String inId)
	{
		this.id = inId;
	}

	/**
	 * Gets the id of this state variable
	 * 
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateVariable#setName(java.
	 * lang.String)
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateVariable#getName()
	 */
	public String getName()
	{
		return this.name;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.hibernate.model.IPersistable#setOid(java.lang.Long
	 * )
	 */
	public void setOid(Long inOid)
	{
		this.oid = inOid;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.hibernate.model.IPersistable#getOid()
	 */
	public Long getOid()
	{
		return this.oid;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateVariable#getInterpretation()
	 */
	public String getInterpretation()
	{
		return this.interpretation;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateVariable#setInterpretation(java
	 * .lang.String)
	 */
	public void setInterpretation(String interpretation)
	{
		this.interpretation = interpretation;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateVariable#getUom()
	 */
	public String getUom()
	{
		return this.uom;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateVariable#setUom(java.lang.String
	 * )
	 */
	public void setUom(String uom)
	{
		this.uom = uom;
	}

	/**
	 * Get a sorted copy of all values in this StateVariable
	 * 
	 * @return a copy of the SortedSet of all StateValues in this StateVariable
	 */
	public SortedSet<StateValue<T>> getValues()
	{
		SortedSet<StateValue<T>> copy = null;
		// The copy is made under the lock, so callers can iterate it without locking. Changing the
		// copy's membership does not affect this variable, but the elements themselves are shared.
		synchronized (values)
		{
			copy = new TreeSet<StateValue<T>>(new StateValueComparator());
			copy.addAll(this.values);
		}
		return copy;
	}

	/**
	 * Written under the lock of the values, as getValues copies them, so a resource sent to a
	 * client while a task's changes move is not broken off.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		synchronized (values)
		{
			out.defaultWriteObject();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateVariable#getValuesSize()
	 */
	public int getValuesSize()
	{
		return values.size();
	}

	/**
	 * The given set should be ordered by StateValueComparator. Later synchronized blocks lock the
	 * new set, not the old one.
	 */
	protected void setValues(TreeSet<StateValue<T>> values)
	{
		this.values = values;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateVariable#add(com.
	 * rsp.core.base.model.stateVariable.StateValue)
	 */
	// NOTE: use with care and insure that this gets added in correct order.
	public void add(StateValue<T> stateValue)
	{

		synchronized (values)
		{
			// The parent is set even if the add does nothing. A TreeSet keeps the existing element
			// when a new one compares equal to it.
			stateValue.setParent(this);
			values.add(stateValue);
		}
	}

	public abstract void addOperatorSeries(SortedSet<Operator<T>> operators)
	throws RSPException;

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateVariable#removeValue(com.
	 * rsp.core.base.model.stateVariable.StateValue)
	 */
	public void removeValue(StateValue<T> stateValue)
	{
		synchronized (values)
		{
			values.remove(stateValue);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateVariable#removeValues(java
	 * .util.Collection)
	 */
	public void removeValues(Collection<StateValue<T>> stateValues)
	{
		synchronized (values)
		{
			values.removeAll(stateValues);
		}
	}

	/**
	 * Gets the StateValue object whose time property is equal to the time of
	 * the given state value, otherwise the last StateValue before it
	 * 
	 * @param inputStateValue
	 *            The state value whose time to check for
	 * @return The StateValue object at the specified time, the preceding
	 *         StateValue object, or null if there is none
	 */
	protected StateValue<T> getValueAt(StateValue<T> inputStateValue)
	{
		long time = inputStateValue.getTime();
		StateValue<T> retVal = null;

		// moved because this is not immutable
		synchronized (values)
		{
			// Note that tailSet is inclusive, so we can check if the first
			// element in the tail set is equal to this timestamp
			SortedSet<StateValue<T>> byTime = this.values.tailSet(inputStateValue);

			// tailSet includes the input, so an exact time match would be its first element.
			if (!byTime.isEmpty())
			{
				StateValue<T> first = byTime.first();
				if (first.getTime() == time)
				{
					return first;
				}
			}

			//Note: Danger is multiple stateValues could have the same timestamp - 
			//get the previous one
			byTime = this.values.headSet(inputStateValue); 
			if (!byTime.isEmpty())
			{
				// Falls back to the last value before the input in comparator order. Returns null
				// when nothing precedes it.
				retVal = byTime.last();
			}
		}

		return retVal;
	}

	protected void fromDom(Element stateVarEl)
	{
		this.id = stateVarEl.attributeValue("Id");
		this.name = stateVarEl.attributeValue("Name");
		String interp = stateVarEl.attributeValue("Interpretation");
		if (interp != null)
		{
			this.interpretation = interp;
		}
		String u = stateVarEl.attributeValue("UOM");
		if (u != null)
		{
			this.uom = u;
		}
		String h = stateVarEl.attributeValue("Hidden");
		if (h != null)
		{
			this.hidden = Boolean.parseBoolean(h);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.stateVariable.StateVariable#getParent()
	 */
	public Resource getParent()
	{
		return parent;
	}

	public void setParent(Resource parent)
	{
		this.parent = parent;
	}

	/**
	 * Copies metadata and bounds only. The values set, actualState, oid and transaction id are not
	 * copied.
	 */
	protected void deepCopy(AbstractStateVariable<T> copy)
	{
		copy.setId(this.id);
		copy.setName(this.name);
		copy.setHidden(this.hidden);
		copy.setInterpretation(this.interpretation);
		copy.setUom(this.uom);
		copy.setParent(this.parent);

		copy.actualMax = this.actualMax;
		copy.actualMin = this.actualMin;
		copy.lowerBound = this.lowerBound;
		copy.upperBound = this.upperBound;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateVariable#toDom(java.lang.String
	 * )
	 */
	public Element toDom(String tag)
	{
		Element stateVarEl = DocumentFactory.getInstance()
		.createElement(tag);
		stateVarEl.addAttribute("Id", this.id);
		stateVarEl.addAttribute("Name", this.name);
		// uom and interpretation must be non-null here, since equals is called on them.
		if (!uom.equals("None"))
		{
			stateVarEl.addAttribute("UOM", this.uom);
		}
		if (!interpretation.equals("None"))
		{
			stateVarEl.addAttribute("Interpretation",
			this.interpretation);
		}

		// Hidden is written only when true. fromDom leaves hidden false when the attribute is
		// absent.
		if (this.hidden)
		{
			stateVarEl.addAttribute("Hidden", Boolean
			.toString(this.hidden));
		}

		Element boundsEl = DocumentFactory.getInstance().createElement(
		"Bounds");
		boundsEl.addAttribute("Lower", this.getLowerBound().toString());
		boundsEl.addAttribute("Upper", this.getUpperBound().toString());

		stateVarEl.add(boundsEl);

		List<Element> v = new ArrayList<Element>();
		synchronized (values)
		{
			for (StateValue<T> s : values)
			{
				v.add(s.toDom());
			}
		}
		DomHelper.addTo(stateVarEl, v);
		return stateVarEl;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateVariable#getLowerBound()
	 */
	public T getLowerBound()
	{
		return lowerBound;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateVariable#getUpperBound()
	 */
	public T getUpperBound()
	{
		return upperBound;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateVariable#setLowerBound(java
	 * .lang.Object)
	 */
	public void setLowerBound(T lowerBound)
	{
		this.lowerBound = lowerBound;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.weltavex.core.base.model.stateVariable.StateVariable#setUpperBound(java
	 * .lang.Object)
	 */
	public void setUpperBound(T upperBound)
	{
		this.upperBound = upperBound;
	}

	/**
	 * Gets the StateValue immediately before the given one, or null if there
	 * is none
	 */
	protected StateValue<T> previousElement(StateValue<T> stateValue)
	{
		SortedSet<StateValue<T>> headSet = this.values.headSet(stateValue);
		if (headSet.isEmpty())
		{
			return null; // no previous elements
		}
		// last element is immediately before this one
		return headSet.last();
	}

	protected boolean duplicateValue(StateValue<T> stateValue)
	{
		// True only when the preceding value holds an equal value. previous.getValue() must be
		// non-null.
		StateValue<T> previous = previousElement(stateValue);

		if (previous != null
		&& previous.getValue().equals(stateValue.getValue()))
		{
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.IRSPObjectHelper#getLocator()
	 */
	public Locator getLocator()
	{
		// parent must be set. toString also depends on this, because it calls getLocator.
		Locator parentLocator = this.parent.getLocator();
		parentLocator.append("StateVariable");
		parentLocator.append(this.id);
		return parentLocator;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append(getClass().getSimpleName());
		b.append("-");
		b.append(this.getLocator().toString());
		return b.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.ITransactionObject#getTransactionID()
	 */
	public long getTransactionID()
	{
		return this.txID;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.ITransactionObject#resetTransactionID()
	 */
	public void resetTransactionID()
	{
		this.txID = 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.weltavex.core.base.model.ITransactionObject#setTransactionID(long)
	 */
	public void setTransactionID(long txID)
	{
		this.txID = txID;
	}
}
