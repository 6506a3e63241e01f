package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddScriptParameterCommand;
import com.weltavex.core.base.model.DescriptiveElement;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * {@link com.weltavex.core.base.service.Service} implementation to add a {@link com.weltavex.core.base.model.DescriptiveParameter} object to a 
 * {@link com.weltavex.core.base.model.DescriptiveElement} object.
 * 
 *
 */
public class AddScriptParameterService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) throws Exception {
		Argument arg = (Argument)genArg;
		// The locator's root must be a Script, and its target inside that script must be a
		// DescriptiveElement.
		Script script = (Script)FeatherliteAgent.getRootObject(arg.parentLocator);
		DescriptiveElement descriptiveElement = (DescriptiveElement)FeatherliteAgent.getChildElement(script, arg.parentLocator);
		
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		// The commit sits in finally, so a failure while building the command still commits the
		// transaction, without the parameter, before the exception propagates.
		try {
			AddScriptParameterCommand command = new AddScriptParameterCommand();
			command.setParameter(arg.parameter);
			command.setDescriptiveElement(descriptiveElement);
			trans.addCommand(command);
		} finally{
			trans.commit();
		}
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	/**
	 * The argument class used by the {@link com.weltavex.core.base.service.AddScriptParameterService} class.
	 * 
	 *
	 */
	public class Argument implements ServiceArgument{
		private static final long serialVersionUID = 1L;
		
		/**
		 * The parent element locator object which must be a DescriptiveElement implementation.
		 */
		public Locator parentLocator;
		/**
		 * The parameter to add.
		 */
		public DescriptiveParameter parameter;
	}

}
