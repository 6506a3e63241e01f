package com.weltavex.core.base.model.stateVariable;

import java.io.Serializable;
import java.util.List;

import org.dom4j.Element;

/**
 * One time and value pair held by a StateVariable. The slotted variables create each copied value
 * with the new variable as its parent.
 */
public interface StateValue<T> extends Serializable {

	public String getId();

	public void setId(String id);
	/**
	 * This will return the identifier string as a list of strings that are the
	 * split parts of the identifier path.
	 * @return the identifier path parts
	 */
	public List<String> getIdsAsList();
	
	public long getTime();

	public void setTime(long time);

	public T getValue();

	public void setValue(T value);

	public Long getOid();

	public void setOid(Long oid);
	
	public String getType();

	public void setType(String type);
	
	public void setParent(StateVariable<T> parent);
	
	public StateVariable<T> getParent();

	public void addValue(StateValue<T> value);

	public Element toDom();
	
	public StateValue<T> getCopy();
	
	public String getValueAsString();
	
}
