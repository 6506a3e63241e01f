/*
 * Element creation policy that accepts only the Consume type. It appends a Consume task to the
 * script the agent returns for the target's locator, then persists the top-level script when the
 * container has intrinsic persistence. It restates the inherited name and type, and its validate
 * does nothing.
 */
package com.weltavex.core.base.policy.elementCreation;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.policy.ElementCreationPolicy;

public class StandardPPSBOMElementCreation extends AbstractStandardPPSElementCreation {

	private static final long serialVersionUID = 1L;

	private static final String[] types = new String[] { "Consume" };

	@Override
	public void addElementBy(final String type, final Script target) {
		// The type is trimmed and compared case-sensitively, so " Consume " is accepted and
		// "consume" throws; a null type throws NullPointerException.
		if (type.trim().equals(types[0])) {
			addConsumeToBOM(target);
		} else {
			final RSPException re = new RSPException("Type " + type + " is not supported by this policy.",
					"datamodel.typeNotSupported");
			re.addProperty("type", type);
			re.addProperty("className", this.getClass().getSimpleName());
			throw re;
		}
	}

	@Override
	public String[] getTypes() {
		return types;
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public String getType() {
		return ElementCreationPolicy.POLICY_KEY;
	}

	@Override
	public void validate(final IPolicyContainer policyContainer) {

	}

	/**
	 * The top-level script is resolved first, so a failed lookup throws before anything is added.
	 * The task goes into the agent's script object, and then the whole top-level script is updated
	 * through the script DAO.
	 */
	private void addConsumeToBOM(final Script target) {
		final Script topScript = getTopLevelScript(target);
		final Script agentScript = (Script) FeatherliteAgent.getAgentObject(target.getLocator());
		addConsumeTask(agentScript);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update(topScript);
		}
	}
}
