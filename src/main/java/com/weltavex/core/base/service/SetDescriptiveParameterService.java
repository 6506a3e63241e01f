/*
 * Updates a descriptive parameter inside a script. doService resolves the script as the locator's
 * root, then the parameter within that script, and copies every argument field onto a
 * SetDescriptiveParameterCommand. The command is committed through the service's transaction. The
 * single locator serves both the root lookup and the child lookup, so it has to address the
 * parameter itself and not only its script.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.SetDescriptiveParameterCommand;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class SetDescriptiveParameterService extends AbstractService {

	private static final long serialVersionUID = 1L;
	
	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;
		
		public Locator 		locator;
		public String 		parameterName;
		public String		formula;
		public String		argument;
		public String		uom;
		public String		interpretation;
		/**
		 * A boxed Boolean, so it may be left null; it reaches setHidden unchanged, null included.
		 */
		public Boolean		hidden;
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument arg) {
		
		// The cast requires an Argument made by this service, and because Argument is an inner
		// class, only getArgumentInstance can create one.
		Argument argument = (Argument)arg;
		Script script = FeatherliteAgent.getRootObject(argument.locator);
		DescriptiveParameter parameter = FeatherliteAgent.getChildElement(script, argument.locator);
		
		SetDescriptiveParameterCommand command = new SetDescriptiveParameterCommand();
		command.setParameter(parameter);
		command.setParameterName(argument.parameterName);
		command.setFormula(argument.formula);
		command.setArgument(argument.argument);
		command.setUom(argument.uom);
		command.setInterpretation(argument.interpretation);
		command.setHidden(argument.hidden);
		
		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
		transaction.addCommand(command);
		
		transaction.commit();
		
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
}
