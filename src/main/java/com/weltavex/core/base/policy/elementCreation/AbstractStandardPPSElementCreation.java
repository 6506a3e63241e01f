/*
 * Shared builders for element creation policies. Subclasses map an element type to one of these
 * builders, which assemble descriptive tasks with fixed sets of parameters and objectives and
 * attach them to a script. The name is the runtime class's simple name, and the type is the
 * ElementCreationPolicy key. Each built element gets its parent set, so tasks, objective
 * containers and parameters form a linked tree under the script. getTopLevelScript resolves the
 * root script, which subclasses persist after each change.
 */
package com.weltavex.core.base.policy.elementCreation;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.DescriptiveObjectives;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.DescriptiveTask;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.policy.ElementCreationPolicy;

import java.util.List;

public abstract class AbstractStandardPPSElementCreation extends AbstractElementCreationPolicy {

	private static final long serialVersionUID = 1L;

	public abstract String[] getTypes();

	public abstract void addElementBy(String type, Script target);

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public String getType() {
		return ElementCreationPolicy.POLICY_KEY;
	}

	/**
	 * Looks up the top-level script by the id at index 1 of the locator path; for example, the
	 * path [a, S1, S2] yields S1. A path shorter than two elements makes List.get throw
	 * IndexOutOfBoundsException.
	 */
	protected Script getTopLevelScript(final Script currScript) {
		// the second path element is the id of the top level script
		final List<String> pathElementIds = currScript.getLocator().getPath();

		final Script topLevelScript = RSPContainerHelper.getScriptMap(true).getEntryBy(pathElementIds.get(1));
		if (topLevelScript != null) {
			return topLevelScript;
		} else {
			// A failed lookup throws an RSPException whose key property holds the id of the script
			// passed in, not the path id that was searched.
			final RSPException exception = new RSPException(
					"Lookup failed for $className with key $key",
					"datamodel.agentObjectNotFound");
			exception.addProperty("className", "script");
			final String key = currScript.getId();
			exception.addProperty("key", key);
			throw exception;
		}
	}

	/**
	 * Builds a Use task with a fresh unique id and the name "?", fills in its parameters and
	 * objectives, then adds it to the script and links the script back as its parent.
	 */
	public void addUseTask(final Script currScript) {
		final DescriptiveTask descrTask = new DescriptiveTask(RSPContainerHelper.getUniqueId(), "?", "Use");
		addUseTaskParameter(descrTask);
		addUseTaskObjective(descrTask);
		currScript.addElement(descrTask);
		descrTask.setParent(currScript);
	}

	/**
	 * The quantity objective is the constant 1. The duration formula's argument string names
	 * fixDuration and relDuration, the ids that addUseTaskParameter creates, so those ids must
	 * change together.
	 */
	protected void addUseTaskObjective(final DescriptiveTask descrTask) {
		final DescriptiveObjectives objectiveContainer = new DescriptiveObjectives("objectives", "Objectives",
				"Objectives");
		descrTask.setDescriptiveObjectives(objectiveContainer);
		objectiveContainer.setParent(descrTask);

		final DescriptiveParameter quantityParameter = new DescriptiveParameter("quantity", "Quantity",
				"com.weltavex.core.base.formula.SetFloatParameter", "1");
		quantityParameter.setParent(objectiveContainer);
		objectiveContainer.addParameter(quantityParameter);

		final DescriptiveParameter durationParameter = new DescriptiveParameter("duration", "Duration",
				"com.weltavex.core.base.formula.SumDurationParameter", "fixDuration, relDuration");
		durationParameter.setParent(objectiveContainer);
		objectiveContainer.addParameter(durationParameter);
	}

	/**
	 * The resource id defaults to "?", and both duration defaults are P1S, one second in ISO-8601
	 * duration notation.
	 */
	protected void addUseTaskParameter(final DescriptiveTask descrTask) {
		final DescriptiveParameter resourceSelectParaGI = new DescriptiveParameter("resourceId", "Resource selection",
				"com.weltavex.core.base.formula.SetStringParameter", "?");
		resourceSelectParaGI.setParent(descrTask);
		descrTask.addParameter(resourceSelectParaGI);
		final DescriptiveParameter fixDurationPara = new DescriptiveParameter("fixDuration", "Duration per order",
				"com.weltavex.core.base.formula.SetDurationParameter", "P1S");
		fixDurationPara.setParent(descrTask);
		descrTask.addParameter(fixDurationPara);
		final DescriptiveParameter relDurationPara = new DescriptiveParameter("relDuration", "Duration per piece",
				"com.weltavex.core.base.formula.MultiplyDurationByQuantity", "P1S");
		relDurationPara.setParent(descrTask);
		descrTask.addParameter(relDurationPara);
	}

	/**
	 * Follows the same build order as addUseTask, but makes a Consume task that carries quantity
	 * parameters instead of duration parameters.
	 */
	public void addConsumeTask(final Script currScript) {
		final DescriptiveTask descrTask = new DescriptiveTask(RSPContainerHelper.getUniqueId(), "?", "Consume");
		addConsumeTaskParameter(descrTask);
		addConsumeTaskObjectives(descrTask);
		currScript.addElement(descrTask);
		descrTask.setParent(currScript);
	}

	/**
	 * The quantity formula's argument string names fixQuantity and relQuantity from
	 * addConsumeTaskParameter. The duration is fixed at P0S, a zero duration.
	 */
	protected void addConsumeTaskObjectives(final DescriptiveTask descrTask) {
		final DescriptiveObjectives objectiveContainer = new DescriptiveObjectives("objectives", "Objectives",
				"Objectives");
		descrTask.setDescriptiveObjectives(objectiveContainer);
		objectiveContainer.setParent(descrTask);

		final DescriptiveParameter quantityParameter = new DescriptiveParameter("quantity", "Quantity",
				"com.weltavex.core.base.formula.SumFloatParameter", "fixQuantity, relQuantity");
		quantityParameter.setParent(objectiveContainer);
		objectiveContainer.addParameter(quantityParameter);

		final DescriptiveParameter durationParameter = new DescriptiveParameter("duration", "Duration",
				"com.weltavex.core.base.formula.SetDurationParameter", "P0S");
		durationParameter.setParent(objectiveContainer);
		objectiveContainer.addParameter(durationParameter);
	}

	protected void addConsumeTaskParameter(final DescriptiveTask descrTask) {
		final DescriptiveParameter resourceSelectParaGI = new DescriptiveParameter("resourceId", "Resource selection",
				"com.weltavex.core.base.formula.SetStringParameter", "?");
		resourceSelectParaGI.setParent(descrTask);
		descrTask.addParameter(resourceSelectParaGI);
		// The defaults are 0 per order and 1 per piece, stored as strings like every parameter
		// value here.
		final DescriptiveParameter fixQuantityPara = new DescriptiveParameter("fixQuantity", "Quantity per order",
				"com.weltavex.core.base.formula.SetFloatParameter", "0");
		fixQuantityPara.setParent(descrTask);
		descrTask.addParameter(fixQuantityPara);
		final DescriptiveParameter relQuantityPara = new DescriptiveParameter("relQuantity", "Quantity per piece",
				"com.weltavex.core.base.formula.MultiplyFloatByQuantity", "1");
		relQuantityPara.setParent(descrTask);
		descrTask.addParameter(relQuantityPara);
	}

	/**
	 * Adds a direction parameter with the value backward to the group's existing objectives
	 * container. A group without one makes this throw NullPointerException.
	 */
	public void addDirectionObjectives(final Script group) {

		final DescriptiveParameter directionParameter = new DescriptiveParameter("direction", "Planning Type",
				"com.weltavex.core.base.formula.SetStringParameter", "backward");

		final DescriptiveObjectives objectives = group.getDescriptiveObjectives();

		objectives.addParameter(directionParameter);
		directionParameter.setParent(objectives);
	}

}
