package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.WorkflowElement;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * This formula evaluates the argument and fetches the referred objective parameter. It uses its
 * parent element as lookup context. The fetched objective parameter gets replaced by its copy.
 * The id, name, hidden, uom, sort index and interpretation of this copy is replaced by the
 * definitions of the descriptive parameter, this formula is defined for. The parent of the copy
 * is set as well.
 */
public class UseObjective extends LookupFormula {

	private static final long serialVersionUID = 1L;

	@Override
	public Parameter<?> evaluate() throws RSPException {
		ParameterizedElement parent = getElement();
		if(parent instanceof Objectives)
			parent = parent.getParent();
		// After stepping out of an Objectives, the lookup element must be a WorkflowElement,
		// because objectives are fetched from it. Any other type fails this cast.
		final WorkflowElement wfParent = (WorkflowElement) parent;

		// The trimmed value is written back to the field, so later evaluations see it already
		// trimmed.
		argument = argument.trim();
		//lookup the objective
		Parameter<?> sumParameter = wfParent.getObjectiveBy(argument);

		if (sumParameter == null) {
			DataModelException exc =
					new DataModelException("Element $element with id $id not found"
							+ " on $parent with id $parentId .",
							"datamodel.secondaryElementNotFound");
			exc.addProperty("element", "Objective");
			exc.addProperty("id", argument);
			exc.addProperty("parent",
					parent.getClass().getSimpleName());
			// Unlike the sum formulas, the parent is reported by its locator rather than its id.
			exc.addProperty("parentId", parent.getLocator().toString());
			throw exc;
		}
		// The setters below act on the object returned by getCopy, not on sumParameter.
		final Parameter<?> tmp = sumParameter.getCopy();

		tmp.setId(this.descriptiveParameter.getId());
		tmp.setName(this.descriptiveParameter.getName());
		// keep hidden, interpretation and uom as for descriptive
		tmp.setHidden(this.descriptiveParameter.isHidden());
		tmp.setUom(this.descriptiveParameter.getUom());
		tmp.setInterpretation(this.descriptiveParameter.getInterpretation());
		tmp.setSortIndex(this.descriptiveParameter.getSortIndex());
		tmp.setParent(parent);
		return tmp;
	}
}
