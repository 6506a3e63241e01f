/*
 * Resolves one parameterized element from the locator, first its root policy container and then
 * the child, and queues one SetParameterCommand per ParameterFields entry on a single transaction.
 * That transaction is committed once, so all entries reach the same commit, added in list order.
 * An empty list still commits, just with no commands queued.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetParameterCommand;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.PolicyContainer;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * set a list of parameters for a
 *
 {@link ParameterizedElement}
 */
public class SetParameterCollectionService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * Values for one parameter, matching SetParameterService.Argument field for field. As a
	 * non-static inner class it needs a service instance, so callers obtain it through
	 * getParameterFields.
	 */
	public class ParameterFields implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public String		id;
		public String		name;
		public Object		value;
		public String		uom;
		public String		interpretation;
		public Integer		sortIndex;
		public Boolean		isHidden;
	}
	
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 2;
		
		public Locator						locator;
		/**
		 * Starts empty rather than null, so callers can add entries directly and the loop in
		 * doService always has a list to walk.
		 */
		public List<ParameterFields>		list = new ArrayList<>();
	}

	public	ParameterFields	getParameterFields() {
		return new ParameterFields();
	}

	@Override
	public	Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public	ServiceResult	doService(ServiceArgument arg) {
		Argument				argument = (Argument) arg;
		PolicyContainer			policyContainer = FeatherliteAgent.getRootObject(argument.locator);
		ParameterizedElement	parameterizedElement = FeatherliteAgent.getChildElement(policyContainer, argument.locator);
		
		// Fetched once, before the loop, so every command in the list joins the same transaction.
		RSPTransaction			transaction = FeatherliteAgent.getTransaction(this);
		for (ParameterFields p : argument.list)
		{
			SetParameterCommand	command = new SetParameterCommand();

			// Every entry targets the same element, since the locator is resolved only once.
			command.setElement(parameterizedElement);
			command.setParameterId(p.id);
			command.setParameterName(p.name);
			command.setParameterValue(p.value);
			command.setUom(p.uom);
			command.setInterpretation(p.interpretation);
			command.setSortIndex(p.sortIndex);
			command.setHidden(p.isHidden);

			transaction.addCommand(command);
		}
		
		// The single commit covers all commands queued above.
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
