package com.weltavex.core.base.formula;

import com.weltavex.core.base.exception.DataModelException;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Objectives;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;

/**
 * This formula evaluates the argument and fetches the referred parameter. It uses its parent
 * element as lookup context. The fetched parameter gets replaced by its copy. The id, name,
 * hidden, uom, sort index and interpretation of this copy is replaced by the definitions of
 * the descriptive parameter, this formula is defined for. The parent of the copy is set as well.
 */
public class UseParameter extends LookupFormula {

	private static final long serialVersionUID = 1L;

	@Override
	public Parameter<?> evaluate() throws RSPException {

		ParameterizedElement parent = getElement();

		// When called from an Objectives, the parameter is looked up on the objectives' owner, and
		// that owner also becomes the copy's parent.
		if(parent instanceof Objectives)
			parent = parent.getParent();

		// The trimmed value is written back to the field, so later evaluations see it already
		// trimmed.
		argument = argument.trim();
		Parameter<?> copyParameter = parent.getParameterBy(argument);

		if (copyParameter == null) {
			final DataModelException exc =
					new DataModelException("Element $element with id $id not found"
							+ " on $parent with id $parentId .",
							"datamodel.secondaryElementNotFound");
			exc.addProperty("element", "Parameter");
			exc.addProperty("id", argument);
			exc.addProperty("parent", parent.getClass().getSimpleName());
			exc.addProperty("parentId", parent.getLocator().toString());
			throw exc;
		}

		// The setters below act on the object returned by getCopy, not on copyParameter.
		final Parameter<?> tmp = copyParameter.getCopy();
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
