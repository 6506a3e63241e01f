package com.weltavex.core.base.model.stateVariable;

import com.weltavex.core.base.model.Task;

import java.io.Serializable;

import org.dom4j.Element;

/**
 * A timed, serializable change applied to a state variable, with its value, cause and XML form.
 */
public interface Operator<T> extends Serializable
{
	/**
	 * Returns the StateVariable ID of this operator
	 */
	public String getStateVariableId();
	public void setStateVariableId(String id);
	public StateVariable<T> getStateVariable();
	
	@Deprecated
	public void setStateVariable(StateVariable<T> variable);
	public long getTime();
	public void setTime(long time);
	public T getValue();
	public void setValue(T value);
	public String getValueAsString();
	public Long getOid();
	public void setOid(Long oid);
	
	public Element toDom();
	
	/**
	 * Implementations here negate the value, keeping variable, cause and time.
	 */
	public Operator<T> getInverse();
	
	/**
	 * Returns a copy of this operator
	 */
	public Operator<T> getCopy();
	
	public void setCause(Task cause);
	public Task getCause();

}
