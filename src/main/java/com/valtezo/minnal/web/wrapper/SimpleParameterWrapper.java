/*
 * A read-only parameter row built from plain values, with no wrapped Parameter, parent or action
 * wrapper. Its getters return fixed values or the constructor's values, and its edit setters do
 * nothing, so it is never dirty or editable. Only updateValueAsString still derives state, turning
 * a null or empty value into EMPTY_VALUE.
 */
package com.valtezo.minnal.web.wrapper;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;

public class SimpleParameterWrapper extends ParameterWrapper<ParameterizedElement> {
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String name;
	private int sortIndex;
	private String uom;
	
	public SimpleParameterWrapper(String prefix, String prefixDesc, String suffix, String suffixDesc, String id,
								  String name, String valueAsString, int sortIndex, String uom) {
		// The parent and action wrapper are null, so the base constructor skips linking; the
		// overrides below keep base methods from dereferencing the null parent or parameter.
		super(null, null, false, false, prefix, prefixDesc, suffix, suffixDesc);
		this.id = id;
		this.name = name;
		this.valueAsString = valueAsString;
		this.sortIndex = sortIndex;
		this.uom = uom;
		
		// The base constructor does not derive the display text, so it is derived here once the
		// fields are set: for example, null or "" becomes EMPTY_VALUE with the empty style class.
		updateValueAsString();
	}
	
	@Override
	public ParameterActionWrapper<ParameterizedElement> getActionWrapper() {
		return null;
	}
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public Object getNewValue() {
		return null;
	}
	
	@Override
	public ParameterizedElementWrapper<ParameterizedElement> getParent() {
		return null;
	}
	
	@Override
	public int getSortIndex() {
		return sortIndex;
	}
	
	@Override
	public String getType() {
		return "-";
	}
	
	@Override
	public String getUom() {
		return uom;
	}
	
	@Override
	public String getValueAsString() {
		return valueAsString;
	}
	
	@Override
	public Parameter<?> getWrappedObject() {
		return null;
	}
	
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean isRemovable() {
		return false;
	}
	
	@Override
	public boolean isHidden() {
		return false;
	}
	
	@Override
	public boolean isNameDirty() {
		return false;
	}
	
	@Override
	public boolean isValueDirty() {
		return false;
	}
	
	@Override
	public void reset() {}
	
	@Override
	public void setName(String newName) {}
	
	@Override
	public void setNewValue(Object newValue) {}
	
	@Override
	public void setValueAsString(String newValueAsString) {}
	
	/**
	 * Unlike the base, this reads the field rather than a Parameter and accepts null.
	 */
	@Override
	protected void updateValueAsString() {
		if (valueAsString == null || valueAsString.isEmpty()) {
			valueAsString = EMPTY_VALUE;
			styleClass = EMPTY_VALUE_STYLE_CLASS;
		} else {
			styleClass = DEFAULT_STYLE_CLASS; 
		}
	}
	
}
