package com.weltavex.core.admin.ifaceimplextractor;

/**
 * The {@link ServiceArgumentWrapper} is the model for one public field of a
 * service argument: its name, its type and the value to set on it
 *
 */
public class ServiceArgumentWrapper {

	private String name;
	private Class<?> type;
	private Object value;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?> getType() {
		return this.type;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public Object getValue() {
		return this.value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
