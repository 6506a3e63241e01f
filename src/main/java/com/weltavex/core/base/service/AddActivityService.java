package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddActivityCommand;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

/**
 * Adds an {@link Activity} to the specified {@link Resource}.
 * 
 *
 */
public class AddActivityService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * The argument which contains a {@link Locator} and the {@link Activity}.
	 * 
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * The locator.
		 */
		public Locator locator;
		/**
		 * The activity.
		 */
		public Activity activity;
	}

	/* (non-Javadoc)
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		// Argument is an inner class, so it can only be created through a service instance.
		// Callers take it from here and fill its public fields.
		return new Argument();
	}
	/**
	 * Adds a {@link com.weltavex.core.base.model.Activity} to a {@link com.weltavex.core.base.model.Resource}.
	 * 
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) {
		// Any other ServiceArgument type makes this cast throw ClassCastException.
		Argument arg = (Argument) genArg;
		// The locator must resolve to a root object that is a Resource, and the activity is
		// attached to that root.
		Resource resource = (Resource) FeatherliteAgent.getRootObject(arg.locator);
		AddActivityCommand command = new AddActivityCommand();
		command.setResource(resource);
		command.setActivity(arg.activity);
		// The command is queued and committed in the same call, so it is committed before this
		// method returns.
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		trans.addCommand(command);
		trans.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
