package com.weltavex.core.base.policy;

import com.weltavex.core.base.model.IPolicyContainer;

import java.io.Serializable;

/**
 * A policy interface which any policy should implement. It offers access to
 * policy type and name, applying the policy to a policy container and verifying
 * the policy.
 *
 */
public interface Policy extends Serializable {

	/**
	 * The the type of the policy. The type distinguishes between different types and
	 * purposes of RSPToolkit policies.
	 *
	 * @return String to reference the policy.
	 */
	String getType();

	/**
	 * To get the name of the policy. The actual policy implementation (e.g. class
	 * name) is not exposed as part of the policy concept to take potential
	 * customizing into account.
	 *
	 * @return name of the policy
	 */
	String getName();

	/**
	 * Method which is invoked after a policy was added and triggered the execution
	 * of the policy.
	 *
	 * @param policyContainer where the policy was added. The
	 *                        {@link IPolicyContainer} embeds all functions for
	 *                        policy executions and might also provide access to
	 *                        persistence.
	 */
	void validate(IPolicyContainer policyContainer);

	/**
	 * Method to verify the policy. E.g. check whether all required input data are
	 * available. The verification might be checked before adding a policy to a
	 * policy container in order to doublecheck the policies.
	 *
	 * @return The status of the verification.
	 */
	boolean verify();
}
