package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * The SumFloatParameter formula parses the provided parameter ids and sums up all the values
 * of the referred parameters. Those parameters are looked up on the parent of the calling
 * parameter. So when an objective parameter is calling this formula, the referred parameters
 * are looked up on the parent of the objectives.<br/><br/>
 * Is returning float parameters.
 */
public class SumFloatParameter extends CalculationFormula {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The parent is resolved before the argument is split. Ids are split at commas and trimmed, so
	 * "a, b" reads "a" and "b", and an id listed twice is added twice. Values are summed as
	 * doubles, so 0.1 + 0.2 yields 0.30000000000000004 rather than exactly 0.3.
	 */
	@Override
	public Parameter<Double> evaluate() throws RSPException {

		// lookup parent
		ParameterizedElement parent = getElement();

		// if objectives link, consider parent
		if(parent instanceof Objectives)
			parent = parent.getParent();

		// format the args
		String[] args = argument.split(",");
		if (args.length < 1) {
			DataModelException exc =
					new DataModelException("Malformed argument $argument for formula $className",
							"datamodel.formulaArgument");
			exc.addProperty("argument", argument);
			exc.addProperty("className", this.getClass().getSimpleName());
			throw exc;
		}

		// initialize sum, which is a float
		double sum = 0.0;

		// iterate through all arguments
		for (int i = 0; i < args.length; i++) {
			// lookup parameter for id
			Parameter<?> tmp = parent.getParameterBy(args[i].trim());

			// check whether found object is of correct class
			if (tmp == null)
				handleParameterNotFound(args, parent, i);
			if (!(tmp instanceof FloatParameter))
				handleWrongType(tmp);
			final FloatParameter param = (FloatParameter) tmp;

			// calculate result
			sum = sum + param.getValue();
		}

		// The result is a new parameter carrying the descriptive parameter's id and name, not
		// those of any summed parameter.
		FloatParameter sumParameter = new FloatParameter(
				this.descriptiveParameter.getId(),
				this.descriptiveParameter.getName(),
				sum);
		// keep hidden, interpretation and uom as for descriptive
		sumParameter.setHidden(this.descriptiveParameter.isHidden());
		sumParameter.setUom(this.descriptiveParameter.getUom());
		sumParameter.setInterpretation(this.descriptiveParameter.getInterpretation());
		sumParameter.setSortIndex(this.descriptiveParameter.getSortIndex());
		// When called from an Objectives, this is the objectives' owner, the same element the ids
		// were looked up on.
		sumParameter.setParent(parent);
		return sumParameter;
	}

	/**
	 * Throw DataModelException
	 * @param param parameter
	 */
	private void handleWrongType(Parameter<?> param) {
		// Always throws. The message names FloatParameter as the expected type.
		DataModelException exc =
				new DataModelException(
						"Parameter $locator is not of expected type $expectedClassName",
						"datamodel.parameterType");
		exc.addProperty("locator", param.getLocator().toString());
		exc.addProperty("expectedClassName", FloatParameter.class.getSimpleName());
		throw exc;
	}

	/**
	 * Throw DataModelException
	 * @param args arguments
	 * @param parent parent of parameter
	 * @param i index of the argument that was not found
	 */
	private void handleParameterNotFound(String[] args, ParameterizedElement parent, int i) {
		// Always throws, so a missing id ends the evaluation. The message carries the trimmed id
		// and the parent's plain id.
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
