/*
 * Element creation policy for the routing groups created by the routing policy, accepting only
 * Use. It appends a Use task to the script the agent holds for the target's locator and persists
 * the top-level script when intrinsic persistence is available. Its validate does nothing.
 */
package com.weltavex.core.base.policy.elementCreation;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Script;

public class StandardPPSRoutingGroupElementCreation extends AbstractStandardPPSElementCreation {

	private static final long serialVersionUID = 1L;

	private static final String[] types = new String[] { "Use" };

	@Override
	public void validate(final IPolicyContainer policyContainer) {

	}

	@Override
	public void addElementBy(final String type, final Script target) {
		// The type is trimmed and compared case-sensitively against Use; any other value throws
		// typeNotSupported.
		if (type.trim().equals(types[0])) {
			addUseToRoutingGroup(target);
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


	/**
	 * A missing agent script is reported here as secondaryElementNotFound, with the top-level
	 * script's id as parentId. The top-level lookup runs first, so its failure throws before this
	 * check is reached.
	 */
	private void addUseToRoutingGroup(final Script target) {
		final Script topScript = getTopLevelScript(target);
		final Script agentScript = (Script) FeatherliteAgent.getAgentObject(target.getLocator());
		if (agentScript != null) {
			addUseTask(agentScript);
			if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
				RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update(topScript);
			}
		} else {
			final RSPException exception = new RSPException("Element $element with id $id not found on $parent with id $parentId .",
					"datamodel.secondaryElementNotFound");
			exception.addProperty("element", "Sub-Script");
			exception.addProperty("id", "Routing Group");
			exception.addProperty("parent", "Script");
			exception.addProperty("parentId", topScript.getId());
			throw exception;
		}
	}

}
