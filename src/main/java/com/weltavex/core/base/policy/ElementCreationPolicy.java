/*
 * Policy that lists the element types it supports and adds an element of a given type to a target.
 */
package com.weltavex.core.base.policy;

public interface ElementCreationPolicy<T> extends Policy {

	String POLICY_KEY = "ElementCreationPolicy";

	String[] getTypes();

	void addElementBy(String type, T target);

}
