/*
 * Policy that decides whether an object is valid and reports the details of that check as a list
 * of strings.
 */
package com.weltavex.core.base.policy;

import java.util.List;

public interface ValidationPolicy extends Policy {

	public static final String POLICY_KEY = "ValidationPolicy";

	public boolean isValid(Object givenObject);

	public List<String> getValidationDetails();

}
