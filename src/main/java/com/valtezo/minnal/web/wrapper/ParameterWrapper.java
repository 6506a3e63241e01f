/*
 * Holds one parameter for display and editing: the name and value text a user types are kept as
 * pending edits beside the wrapped Parameter until they are saved or reset. The constructor links
 * the paired ParameterActionWrapper back to this object, and setWrappedObject must run before any
 * getter that reads parameter. An edit is pending when its field is non-null, and editing or
 * removing also needs the parent element to be editable. updateValueAsString derives the display
 * text and its CSS style class, and shows EMPTY_VALUE for an empty value.
 */
package com.valtezo.minnal.web.wrapper;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;

import org.apache.log4j.Logger;

/**
 * Backing bean for a parameter.
 */
public class ParameterWrapper<T extends ParameterizedElement> implements Wrapper<Parameter<?>> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Because this is shown as real text, validateParameterValue reads an unchanged value from the
	 * parameter itself rather than from this placeholder.
	 */
	public static final String EMPTY_VALUE = "(empty)";
	public static final String DEFAULT_STYLE_CLASS = "parameterTableValueColDiv";
	public static final String EMPTY_VALUE_STYLE_CLASS = "parameterTableValueEmptyColDiv";

	protected static final Logger logger = Logger.getLogger(ParameterWrapper.class);

	protected String styleClass;
	protected ParameterActionWrapper<T> actionWrapper;
	protected ParameterizedElementWrapper<T> parent;
	protected Parameter<?> parameter;
	protected boolean removable;
	protected boolean editable;
	protected String suffix;
	protected String suffixDesc;
	protected String prefix;
	protected String prefixDesc;
	/**
	 * Pending name; null means the name is unchanged.
	 */
	protected String newName;
	/**
	 * Pending text; null means the typed text equals the display text.
	 */
	protected String newValueAsString;
	/**
	 * Display text of the stored value, or EMPTY_VALUE when that value is empty.
	 */
	protected String valueAsString;
	/**
	 * Parsed form of the pending text. validateParameterValue writes it and the action wrapper's
	 * save() sends it.
	 */
	protected Object newValue;

	public ParameterWrapper(ParameterizedElementWrapper<T> parent, ParameterActionWrapper<T> actionWrapper,
							boolean removable, boolean editable, String prefix, String prefixDesc, String suffix,
							String suffixDesc) {
		this.parent = parent;
		this.actionWrapper = actionWrapper;
		// A null action wrapper is allowed and simply stays unlinked.
		if (this.actionWrapper != null) {
			this.actionWrapper.setParameterWrapper(this);
		}
		this.removable = removable;
		this.editable = editable;
		this.prefix = prefix;
		this.prefixDesc = prefixDesc;
		this.suffix = suffix;
		this.suffixDesc = suffixDesc;
	}

	/**
	 * Needs parameter to be set, and a null value text from the parameter would throw at isEmpty.
	 */
	protected void updateValueAsString() {
		styleClass = DEFAULT_STYLE_CLASS;

		valueAsString = parameter.getValueAsString();
		if (valueAsString.isEmpty()) {
			valueAsString = EMPTY_VALUE;
			styleClass = EMPTY_VALUE_STYLE_CLASS;
		}
	}

	public ParameterizedElementWrapper<T> getParent() {
		return parent;
	}

	public ParameterActionWrapper<T> getActionWrapper() {
		return actionWrapper;
	}

	@Override
	public void setWrappedObject(Parameter<?> parameter) {
		this.parameter = parameter;
		updateValueAsString();
	}

	@Override
	public Parameter<?> getWrappedObject() {
		return parameter;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public boolean isRemovable() {
		// The parent's flag wins: with a read-only parent this is false even when removable is
		// true.
		if (parent.isEditable() && removable) {
			return true;
		}
		return false;
	}

	public boolean isEditable() {
		if (parent.isEditable() && editable) {
			return true;
		}
		return false;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getSuffixDesc() {
		return suffixDesc;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getPrefixDesc() {
		return prefixDesc;
	}

	@Override
	public String getId() {
		return parameter.getId();
	}

	@Override
	public String getName() {
		if (newName != null) {
			return newName;
		}

		return parameter.getName();
	}

	public void setName(String newName) {
		// Typing the stored name back clears the pending name, so the parameter is no longer
		// name-dirty.
		if (! parameter.getName().equals(newName)) {
			this.newName = newName;
		} else {
			this.newName = null;
		}
	}

	public int getSortIndex() {
		return parameter.getSortIndex();
	}

	public String getType() {
		return parameter.getType();
	}

	public String getUom() {
		return parameter.getUom();
	}

	public String getValueAsString() {
		if (newValueAsString != null) {
			return newValueAsString;
		}

		return valueAsString;
	}

	/**
	 * Ignored when the parameter is not editable. The comparison is against the display text, so
	 * typing "(empty)" for an empty value counts as no change.
	 */
	public void setValueAsString(String newValueAsString) {
		if (! isEditable()) {
			return;
		}

		if (! valueAsString.equals(newValueAsString)) {
			this.newValueAsString = newValueAsString;
		} else {
			this.newValueAsString = null;
		}
	}

	public Object getNewValue() {
		return newValue;
	}

	public void setNewValue(Object newValue) {
		this.newValue = newValue;
	}

	public boolean isHidden() {
		return parameter.isHidden();
	}

	public boolean isValueDirty() {
		if (newValueAsString != null) {
			return true;
		}

		return false;
	}

	public boolean isNameDirty() {
		if (newName != null) {
			return true;
		}

		return false;
	}

	public boolean isDirty() {
		if (isNameDirty() || isValueDirty()) {
			return true;
		}

		return false;
	}

	/**
	 * valueAsString is cleared and then rebuilt from the wrapped parameter, and the style class is
	 * reset along with it.
	 */
	@Override
	public void reset() {
		valueAsString = null;
		newName = null;
		newValueAsString = null;
		newValue = null;
		updateValueAsString();
	}
}
