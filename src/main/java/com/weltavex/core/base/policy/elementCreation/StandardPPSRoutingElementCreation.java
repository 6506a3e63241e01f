/*
 * Element creation policy that accepts Use and Group. Use appends a Use task to the script the
 * agent holds for the target's locator. Group nests a new routing group script that holds its own
 * Use task. Both paths resolve the top-level script first and, with intrinsic persistence, update
 * it afterwards.
 */
package com.weltavex.core.base.policy.elementCreation;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.policy.ElementCreationPolicy;

public class StandardPPSRoutingElementCreation extends AbstractStandardPPSElementCreation {

	private static final long serialVersionUID = 1L;

	private static final String[] types = new String[] { "Use", "Group"};

	@Override
	public void addElementBy(final String type, final Script target) {
		// Matching trims the type and is case-sensitive; any value other than Use or Group throws
		// typeNotSupported.
		if (type.trim().equals(types[0])) {
			addUseToRouting(target);
		} else if (type.trim().equals(types[1])) {
			addGroupToRouting(target);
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
	public void validate(final IPolicyContainer policyContainer) {

	}

	public void addUseToRouting(final Script currScript) {
		final Script topScript = getTopLevelScript(currScript);
		final Script agentScript = (Script) FeatherliteAgent.getAgentObject(currScript.getLocator());
		addUseTask(agentScript);
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update(topScript);
		}
	}

	public void addGroupToRouting(final Script currScript) {
		final Script topScript = getTopLevelScript(currScript);
		final Script agentScript = (Script) FeatherliteAgent.getAgentObject(currScript.getLocator());
		final Script routingGroup = new Script(RSPContainerHelper.getUniqueId(), "?", "ProductionScheme");
		// The group gets the time ordering Group and names StandardPPSRoutingGroupElementCreation,
		// which accepts only Use, as its element creation policy.
		routingGroup.setTimeOrdering("Group");
		routingGroup.addPolicy(ElementCreationPolicy.POLICY_KEY, StandardPPSRoutingGroupElementCreation.class.getSimpleName());

		addDirectionObjectives(routingGroup);

		// The group is added to the agent's script before its first Use task is built, and a
		// single update after both steps persists the whole change.
		agentScript.addElement(routingGroup);
		addUseTask(routingGroup);

		if (RSPContainerHelper.hasIntrinsicPersistenceSupport()) {
			RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update(topScript);
		}

	}
}
