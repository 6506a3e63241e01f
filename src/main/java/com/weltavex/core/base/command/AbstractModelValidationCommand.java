/*
 * Reconciles model elements with an expected template by issuing add, remove and set sub-commands,
 * each run at once with doCommand. Parameters can be handled in two ways.
 * validateParameterizedElement makes the actual key set match the expected one.
 * synchronizeParameterizedElement only updates parameters the template already defines, and throws
 * when one is missing or has the wrong type. State variables and policies follow the same
 * remove-then-add or add-then-remove pattern. Five per-field flags, read by both parameter
 * methods, decide which parameter metadata fields may be overwritten. Each method returns whether
 * it changed anything.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.stateVariable.StateVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractModelValidationCommand extends AbstractCommand {

	public static final boolean DEBUG = false;
	
	/**
	 * Each flag defaults to true and allows copying one parameter metadata field from the expected
	 * element to the actual one; state variables and policies ignore these flags.
	 */
	protected boolean updateParamHidden = true;
	protected boolean updateParamName = true;
	protected boolean updateParamInterpretation = true;
	protected boolean updateParamUom = true;
	protected boolean updateParamSortIndex = true;

	

	public boolean isUpdateParamHidden() {
		return updateParamHidden;
	}

	public void setUpdateParamHidden(boolean updateParamHidden) {
		this.updateParamHidden = updateParamHidden;
	}

	public boolean isUpdateParamName() {
		return updateParamName;
	}

	public void setUpdateParamName(boolean updateParamName) {
		this.updateParamName = updateParamName;
	}

	public boolean isUpdateParamInterpretation() {
		return updateParamInterpretation;
	}

	public void setUpdateParamInterpretation(boolean updateParamInterpretation) {
		this.updateParamInterpretation = updateParamInterpretation;
	}

	public boolean isUpdateParamUom() {
		return updateParamUom;
	}

	public void setUpdateParamUom(boolean updateParamUom) {
		this.updateParamUom = updateParamUom;
	}

	public boolean isUpdateParamSortIndex() {
		return updateParamSortIndex;
	}

	public void setUpdateParamSortIndex(boolean updateParamSortIndex) {
		this.updateParamSortIndex = updateParamSortIndex;
	}

	/**
	 * True when at least one update flag is set, so false only when all five have been switched
	 * off.
	 */
	protected boolean isUpdateParameterFields() {
		return updateParamHidden || updateParamName || updateParamInterpretation || updateParamUom || updateParamSortIndex;
	}
	
	/**
	 * Removes actual parameters whose id is absent from the template or whose type differs, then
	 * adds copies of missing template parameters, then syncs metadata on the rest. Because a type
	 * mismatch is removed first and the key list is re-read afterwards, it comes back as a fresh
	 * copy. For example, actual {a:String, b} against expected {a:Integer, c} removes a and b,
	 * then adds copies of a and c.
	 */
	protected boolean validateParameterizedElement(ParameterizedElement expectedElement, ParameterizedElement actualElement) {
		boolean isObjectChanged = false;
		
		// Delete unknown parameters
		Set<String> expectedKeySet = expectedElement.getParameterKeySet();
		// The keys are copied into a list because RemoveParameterCommand changes the actual
		// element's parameters while this loop is still iterating.
		ArrayList<String> actualKeyCopyList = new ArrayList<String>(actualElement.getParameterKeySet());
		
		for (String parameterId : actualKeyCopyList) {
			boolean needRemoval = !expectedKeySet.contains(parameterId);
			if (!needRemoval) {
				// Only reached for ids present in both elements, so both lookups return a
				// parameter here.
				needRemoval = !actualElement.getParameterBy(parameterId).getType().equals(expectedElement.getParameterBy(parameterId).getType());
			}
			
			if (needRemoval) {
				isObjectChanged = true;
				RemoveParameterCommand cmd = new RemoveParameterCommand();
				cmd.setElement(actualElement);
				cmd.setParameterId(parameterId);
				cmd.doCommand();
				logger.info("Removed unneeded Parameter '" + parameterId + "' on " + actualElement.getLocator().toString());
			}
		}
		
		// Add missing parameters
		List<String> actualKeyList = new ArrayList<String>(actualElement.getParameterKeySet());
		// Values are never compared in this loop; existing parameters keep their value and only
		// metadata may change.
		for (String parameterId : expectedKeySet) {
			if (!actualKeyList.contains(parameterId)) {
				isObjectChanged = true;
				Parameter parameter = expectedElement.getParameterBy(parameterId).getCopy();
				AddParameterCommand cmd = new AddParameterCommand();
				cmd.setElement(actualElement);
				cmd.setParameter(parameter);
				cmd.doCommand();
				logger.info("Added missing Parameter '" + parameterId + "' to " + actualElement.getLocator().toString());
			} else {
				Parameter expectedParameter = expectedElement.getParameterBy(parameterId);
				Parameter actualParameter = actualElement.getParameterBy(parameterId);
				// Assumes the actual parameter's name, unit and interpretation are non-null, since
				// equals is called on them.
				boolean nameChanged = !actualParameter.getName().equals(expectedParameter.getName());
				boolean uomChanged = !actualParameter.getUom().equals(expectedParameter.getUom());
				boolean interpretationChanged = !actualParameter.getInterpretation().equals(expectedParameter.getInterpretation());
				boolean hiddenChanged = actualParameter.isHidden() ^ expectedParameter.isHidden();
				boolean sortIndexChanged = actualParameter.getSortIndex() != expectedParameter.getSortIndex();
				boolean changed = nameChanged || uomChanged || interpretationChanged || hiddenChanged || sortIndexChanged;
				
				if (changed) {
					// Writing happens only when at least one dirty field also has its update flag
					// on; otherwise the difference is logged and left as it is.
					if (!((nameChanged && updateParamName) || (uomChanged && updateParamUom) || (interpretationChanged && updateParamInterpretation) || (hiddenChanged && updateParamHidden) || (sortIndexChanged && updateParamSortIndex))) {
						logger.warn("Parameter " + actualParameter.getLocator() + " has a dirty field, but no changes are wanted. " +
								"Ignoring.");
					} else {
						isObjectChanged = true;
						SetParameterCommand cmd = new SetParameterCommand();
						cmd.setElement(actualElement);
						cmd.setParameterId(actualParameter.getId());
						if (nameChanged && updateParamName) {
							cmd.setParameterName(expectedParameter.getName());
						}
						if (uomChanged && updateParamUom) {
							cmd.setUom(expectedParameter.getUom());
						}
						if (interpretationChanged && updateParamInterpretation) {
							cmd.setInterpretation(expectedParameter.getInterpretation());
						}
						if (hiddenChanged && updateParamHidden) {
							cmd.setHidden(expectedParameter.isHidden());
						}
						if (sortIndexChanged && updateParamSortIndex) {
							cmd.setSortIndex(expectedParameter.getSortIndex());
						}
						// The command always carries the current actual value, so updating
						// metadata does not lose the stored value.
						cmd.setParameterValue(actualParameter.getValue());
						
						cmd.doCommand();
						logger.info("Synchronized fields of Parameter '" + parameterId + "' on " + actualElement.getLocator().toString());
					}
				}
			}
		}
		
		return isObjectChanged;
	}
	

	/**
	 * Walks only the template's parameters, so extra parameters on the actual element are left
	 * alone. Unlike validateParameterizedElement, it also copies the expected value, and it fails
	 * instead of adding or removing parameters.
	 */
	protected boolean synchronizeParameterizedElement(ParameterizedElement expectedElement, ParameterizedElement actualElement) {
		boolean modelChanged = false;
		
		for (Parameter expectedParameter : expectedElement.getParameterAsList()) {
			String id = expectedParameter.getId();
			String type = expectedParameter.getType();
			Object newValue = null;
			
			String name = null;
			String uom = null;
			String interpretation = null;
			Boolean isHidden = null;
			Integer sortIndex = null;

			Parameter actualParameter = actualElement.getParameterBy(id);

			// A template parameter that is missing on the actual element or has another type
			// aborts the whole call with an RSPException; parameters already written before it
			// stay written.
			if (actualParameter == null) {
				throw new RSPException("Parameter lookup with key $key failed on element $className with key $key", "datamodel.parameterNotFound")
						.addProperty("key", id).addProperty("className", actualElement.getClass().getSimpleName()).addProperty("id", actualElement.getId());
			}

			if (! type.equals(actualParameter.getType())) {
				throw new RSPException("Parameter with id $locator is not of expected type $expectedClassName", "datamodel.parameterType")
						.addProperty("locator", actualParameter.getLocator().toString()).addProperty("expectedClassName", type);
			}

			
			Object expectedValue = expectedParameter.getValue();
			Object actualValue = actualParameter.getValue();

			// A null expected value never overwrites anything; the actual value is passed through
			// unchanged.
			if (expectedValue != null && ! expectedValue.equals(actualValue)) {
				modelChanged = true;
				newValue = expectedValue;
			} else {
				newValue = actualValue;
			}

			String expectedName = expectedParameter.getName();
			// Null expected name, unit or interpretation also means keep the actual one; the
			// wrapper locals stay null for any field that is not being changed.
			if (updateParamName && expectedName != null && ! actualParameter.getName().equals(expectedName)) {
				modelChanged = true;
				name = expectedName;
			}
			
			String expectedUom = expectedParameter.getUom();
			if (updateParamUom && expectedUom != null && ! actualParameter.getUom().equals(expectedUom)) {
				modelChanged = true;
				uom = expectedUom;
			}
			
			String expectedInterpretation = expectedParameter.getInterpretation();
			if (updateParamInterpretation && expectedInterpretation != null && ! actualParameter.getInterpretation().equals(expectedInterpretation)) {
				modelChanged = true;
				interpretation = expectedInterpretation;
			}
			
			// Sort index and hidden are primitives, so they are always compared whenever their
			// flag is on.
			int expectedSortIndex = expectedParameter.getSortIndex();
			if (updateParamSortIndex && expectedSortIndex != actualParameter.getSortIndex()) {
				modelChanged = true;
				sortIndex = expectedSortIndex;
			}
			
			boolean expectedHidden = expectedParameter.isHidden();
			if (updateParamHidden && expectedHidden != actualParameter.isHidden()) {
				modelChanged = true;
				isHidden = expectedHidden;
			}
			
			// Once any parameter has changed, every following parameter is written as well
			if (modelChanged) {
				SetParameterCommand cmd = new SetParameterCommand();
				cmd.interpretation = interpretation;
				cmd.isHidden = isHidden;
				cmd.parameterName = name;
				cmd.sortIndex = sortIndex;
				cmd.uom = uom;
				cmd.setParameterId(id);
				cmd.setParameterValue(newValue);
				cmd.setElement(actualElement);
				cmd.doCommand();
			}
		}
		
		return modelChanged;
	}
	
	/**
	 * Same remove, add and sync sequence as validateParameterizedElement, applied to state
	 * variables. All four compared fields (name, unit, interpretation, hidden) are always written
	 * when they differ, whatever the update flags say.
	 */
	protected boolean validateStateVariables(Resource expectedResource,
			Resource actualResource) {
		boolean changed = false;
		
		// Delete unknown state variables
		Set<String> expectedSVKeySet = expectedResource.getStateVariableMap().keySet();
		// Copied for the same reason as the parameter keys: RemoveStateVariableCommand changes the
		// map being iterated.
		ArrayList<String> actualSVKeyCopyList = new ArrayList<String>(actualResource.getStateVariableMap().keySet());
		
		for (String stateVariableId : actualSVKeyCopyList) {
			boolean needRemoval = ! expectedSVKeySet.contains(stateVariableId);
			if (!needRemoval) {
				needRemoval = !actualResource.getStateVariableBy(stateVariableId).getType().equals(expectedResource.getStateVariableBy(stateVariableId).getType());
			}
			
			if (needRemoval) {
				changed = true;
				StateVariable stateVariable = actualResource.getStateVariableBy(stateVariableId);
				RemoveStateVariableCommand cmd = new RemoveStateVariableCommand();
				cmd.setResource(actualResource);
				cmd.setStateVariable(stateVariable);
				cmd.doCommand();
				logger.info("Removed unneeded StateVariable '" + stateVariableId + "' from " + actualResource.getLocator().toString());
			}
		}
		
		// Add missing state variables
		List<String> actualSVKeyList = new ArrayList<String>(actualResource.getStateVariableMap().keySet());
		for (String stateVariableId : expectedSVKeySet) {
			if (! actualSVKeyList.contains(stateVariableId)) {
				changed = true;
				StateVariable stateVariable = expectedResource.getStateVariableBy(stateVariableId).getCopy();
				AddStateVariableCommand cmd = new AddStateVariableCommand();
				cmd.setResource(actualResource);
				cmd.setStateVariable(stateVariable);
				cmd.doCommand();
				logger.info("Added missing StateVariable '" + stateVariableId + "' to " + actualResource.getLocator().toString());
			} else {
				StateVariable expectedStateVariable = expectedResource.getStateVariableBy(stateVariableId);
				StateVariable actualStateVariable = actualResource.getStateVariableBy(stateVariableId);
				
				boolean nameChanged = !actualStateVariable.getName().equals(expectedStateVariable.getName());
				boolean uomChanged = !actualStateVariable.getUom().equals(expectedStateVariable.getUom());
				boolean interpretationChanged = !actualStateVariable.getInterpretation().equals(expectedStateVariable.getInterpretation());
				boolean hiddenChanged = actualStateVariable.isHidden() ^ expectedStateVariable.isHidden();
				// The sort index is not compared for state variables.
				boolean definitionChanged = nameChanged || uomChanged || interpretationChanged || hiddenChanged;
				
				if (definitionChanged) {
					changed = true;
					SetStateVariableFieldsCommand cmd = new SetStateVariableFieldsCommand();
					cmd.setStateVariable(actualStateVariable);
					if (nameChanged) cmd.setName(expectedStateVariable.getName());
					if (uomChanged) cmd.setUom(expectedStateVariable.getUom());
					if (interpretationChanged) cmd.setInterpretation(expectedStateVariable.getInterpretation());
					if (hiddenChanged) cmd.setHidden(expectedStateVariable.isHidden());
					cmd.doCommand();
					logger.info("Synchronized fields of StateVariable '" + stateVariableId + "' to " + actualResource.getLocator().toString());
				}
			}
		}
		
		return changed;
	}
	
	/**
	 * Compares only policy keys. For example, expected {x, y} against actual {y, z} adds x and
	 * removes z; a key present on both sides with a different value is left unchanged.
	 */
	protected boolean validatePolicyMap(IPolicyContainer expectedObject, ICoreObject actualObject) {
		boolean changed = false;
		
		Map<String, String> expectedPolicyMap = expectedObject.getPolicyMap();
		// actualObject must also implement IPolicyContainer, otherwise this cast throws
		// ClassCastException.
		Map<String, String> actualPolicyMap = ((IPolicyContainer) actualObject).getPolicyMap();
		
		// Add missing policies
		
		Set<String> expectedKeySet = expectedPolicyMap.keySet();
		List<String> actualKeyList = new ArrayList<String>(actualPolicyMap.keySet());
		
		for (String key : expectedKeySet) {
			if (! actualKeyList.contains(key)) {
				changed = true;
			
				AddPolicyCommand cmd = new AddPolicyCommand();
				cmd.setCoreObject(actualObject);
				cmd.setKey(expectedPolicyMap.get(key));
				cmd.setType(key);
				cmd.doCommand();
				logger.info("Added missing Policy '" + key + "' to " + actualObject.getLocator().toString());
			}
		}

		// Delete invalid or unexpected policies
		
		ArrayList<String> actualKeyCopy = new ArrayList<String>(actualPolicyMap.keySet());
		
		// The key snapshot is taken after the additions, so newly added policies are in it, but
		// they always pass the expected-key check.
		for (String key : actualKeyCopy) {
			if (! expectedKeySet.contains(key)) {
				changed = true;
			
				RemovePolicyCommand cmd = new RemovePolicyCommand();
				cmd.setCoreObject(actualObject);
				cmd.setType(key);
				cmd.doCommand();
				logger.info("Removed unneeded Policy '" + key + "' from " + actualObject.toString());
			}
		}
		
		return changed;
	}
	
	/**
	 * Calling undo on this command changes nothing, and the sub-commands it ran are not reversed
	 * through it.
	 */
	@Override
	public void undo() {
		// Model Validation Command have no Undo ability
	}

}
