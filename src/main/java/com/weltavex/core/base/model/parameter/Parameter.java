/*
 * Defines the contract that every typed parameter shares: identity (id, name, oid), a typed value
 * with a string form, a parent link, display attributes (hidden, sort index, unit,
 * interpretation), copying and XML output. The implementations here pair getValueAsString with
 * parseToValue, so a value written out as a string can be turned back into T.
 */
package com.weltavex.core.base.model.parameter;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.helper.Locator;

import java.io.Serializable;

import org.dom4j.Element;

public interface Parameter<T> extends Serializable, IAgentObject
{

    public abstract String getId();

    public abstract void setId(String id);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract void setValue(T value);

    public abstract T getValue();

    public abstract String getValueAsString();

    public abstract ParameterizedElement getParent();

    public abstract void setParent(ParameterizedElement agent);

    public abstract Parameter<T> getCopy();

    public abstract Long getOid();

    public abstract void setOid(Long ref);

    public abstract Element toDom();

    public abstract boolean isHidden();

    public abstract void setHidden(boolean hidden);

    public abstract int getSortIndex();

    public abstract void setSortIndex(int index);

    public abstract Locator getLocator();

    public abstract String getUom();

    public abstract void setUom(String uom);

    public abstract String getInterpretation();

    public abstract void setInterpretation(String interpretation);

    public abstract String getType();
    
    /**
     * Turns a string in the format produced by getValueAsString into a value of type T and returns
     * it; the implementations here do not store the result on the parameter.
     */
    public abstract T parseToValue(String value);
}
