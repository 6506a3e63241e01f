package com.weltavex.core.helper;

import com.weltavex.core.base.policy.Policy;

import java.io.Serializable;

/**
 * A policy together with the type and key it is registered under in the PolicyHandler, so that one
 * flat list can hold policies of every type.
 */
public class PolicyRepresentation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String type;
	private final String key;
	private final Policy policy;

	public PolicyRepresentation(String type, String key, Policy policy) {
		this.type = type;
		this.key = key;
		this.policy = policy;
	}

	public String getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public Policy getPolicy() {
		return policy;
	}
}
