/*
 * Sums the values of the duration parameters named by a comma-separated id list in the argument.
 * Ids are looked up on the formula's element or, when that element is Objectives, on its parent.
 * The total goes into a new DurationParameter that copies id, name, hidden flag, uom,
 * interpretation and sort index from the descriptive parameter. A missing id or a parameter of
 * another type ends evaluation with a DataModelException.
 */
package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.DurationParameter;
import com.weltavex.core.base.model.parameter.Parameter;

public class SumDurationParameter extends CalculationFormula {

	private static final long serialVersionUID = 1L;
	
	@Override
	public Parameter<?> evaluate() throws RSPException {
		String[] args = argument.split(",");
		// String.split drops trailing empty strings, so an argument made only of commas, such as
		// ",,", gives an empty array and is rejected here.
		if (args.length < 1) {
			DataModelException exc = new DataModelException(
					"Malformed argument $argument for formula $className",
					"datamodel.formulaArgument");
			exc.addProperty("argument", argument);
			exc.addProperty("className", this.getClass().getSimpleName());
			throw exc;
		}

		// initialize sum
		long sum = 0;

		// lookup parent
		ParameterizedElement parent = getElement();

		// if objectives link, consider parent
		if(parent instanceof Objectives)
			parent = parent.getParent();

		// iterate through all arguments
		for (int i = 0; i < args.length; i++) {
			// lookup parameter for id
			Parameter<?> tmp = parent.getParameterBy(args[i].trim());

			// check whether found object is of correct class
			if (tmp == null)
				handleParameterNotFound(args, parent, i);
			// handleParameterNotFound always throws, so tmp is non-null here, and this type check
			// makes the cast below succeed.
			if (!(tmp instanceof DurationParameter))
				handleWrongType(tmp);
			// Ids are trimmed before lookup, so "a, b" with values 30 and 45 sums to 75.
			final DurationParameter param = (DurationParameter) tmp;

			// calculate result
			sum = sum + param.getValue();
		}

		final DurationParameter sumParameter = new DurationParameter(
				this.descriptiveParameter.getId(),
				this.descriptiveParameter.getName(),
				sum);
		// keep hidden, interpretation and uom as for descriptive
		sumParameter.setHidden(this.descriptiveParameter.isHidden());
		sumParameter.setUom(this.descriptiveParameter.getUom());
		sumParameter.setInterpretation(this.descriptiveParameter.getInterpretation());
		sumParameter.setSortIndex(this.descriptiveParameter.getSortIndex());
		// The result is parented to the resolved lookup element, not to the Objectives link.
		sumParameter.setParent(parent);
		return sumParameter;
	}

	/**
	 * Always throws, reporting the parameter's locator and the expected DurationParameter type.
	 */
	private void handleWrongType(Parameter<?> param) {
		DataModelException exc =
				new DataModelException(
						"Parameter $locator is not of expected type $expectedClassName",
						"datamodel.parameterType");
		exc.addProperty("locator", param.getLocator().toString());
		exc.addProperty("expectedClassName", DurationParameter.class.getSimpleName());
		throw exc;
	}

	/**
	 * Always throws, reporting the trimmed id at index i and the class and id of the element
	 * searched.
	 */
	private void handleParameterNotFound(String[] args, ParameterizedElement parent, int i) {
		DataModelException exc =
				new DataModelException(
						"Element $element with id $id not found"
						+ " on $parent with id $parentId .",
						"datamodel.secondaryElementNotFound");
		exc.addProperty("element", "Parameter");
		exc.addProperty("id", args[i].trim());
		exc.addProperty("parent", parent.getClass().getSimpleName());
		exc.addProperty("parentId", parent.getId());
		throw exc;
	}
}
