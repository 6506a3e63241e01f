package com.weltavex.core.base.command;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.PolicyHandler;
import com.weltavex.core.base.policy.Policy;
import com.weltavex.core.helper.PolicyRepresentation;

/**
 * Class for switching one policy class with another one.
 * <p>
 * The switch is carried out through the PolicyHandler, using the 
 * PolicyHandler.setPolicy() method providing the type and key of the policy
 * and the new policy class.
 * <p>
 * For undo, the class of the initial policy is set on the PolicyHandler.
 * 
 */
public class SwitchPolicyCommand extends AbstractCommand {

	/** policy representation for the policy to be set */
	private PolicyRepresentation policyRepresentation;
	/** initial policy, for undo */
	private Policy initial;

	@Override
	public void doCommand() {
		PolicyHandler policyHandler = RSPContainerHelper.getPolicyHandler(true);
		String type = policyRepresentation.getType();
		String key = policyRepresentation.getKey();
		// The getter takes (key, type), while setPolicy takes (type, key, class).
		initial = policyHandler.getPolicy(key, type);
		// Only the class of the represented policy is passed, never the instance itself.
		policyHandler.setPolicy(type, key, (Class) policyRepresentation.getPolicy().getClass());
	}

	/**
	 * sets the policy representation of the executed command
	 * 
	 * @param representation the new policy representation
	 */
	public void setPolicyRepresentation(PolicyRepresentation representation) {
		policyRepresentation = representation;
	}

	/**
	 * Undo of a SwitchPolicyCommand. Sets the class of the initial policy for 
	 * the type and key on the PolicyHandler.
	 */
	@Override
	public void undo() {
		PolicyHandler policyHandler = RSPContainerHelper.getPolicyHandler(true);
		String type = policyRepresentation.getType();
		String key = policyRepresentation.getKey();
		// Requires a prior doCommand that found a policy, since initial is otherwise null. Only
		// the class is restored, not the state of the former instance.
		policyHandler.setPolicy(type, key, (Class) initial.getClass());
	}// end method undo
}
