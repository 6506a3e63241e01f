package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.PolicyHandler;
import com.weltavex.core.base.policy.Policy;

/**
 * Removes the policy class registered for a key and a type from the configuration of the PolicyHandler.
 * <p>
 * For undo, the removed class is set again on the PolicyHandler.
 * 
 */
public class RemovePolicyConfigurationCommand extends AbstractCommand {

	private String key;
	private String type;
	/** removed policy class, for undo */
	private Class<Policy> removed;

	@Override
	public void doCommand() {
		PolicyHandler policyHandler = RSPContainerHelper.getPolicyHandler(true);
		removed = policyHandler.removePolicy(key, type);
	}

	@Override
	public void undo() {
		if (removed != null) {
			RSPContainerHelper.getPolicyHandler(true).setPolicy(type, key, removed);
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setType(String type) {
		this.type = type;
	}
}
