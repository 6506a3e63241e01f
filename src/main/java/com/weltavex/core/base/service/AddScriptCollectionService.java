package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.AddScriptCollectionCommand;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a collection of {@link Script} objects to the {@link FeatherliteAgent}.
 * 
 *
 */
public class AddScriptCollectionService extends AbstractService {

	private static final long serialVersionUID = 1L;

	/**
	 * The argument containing a collection of {@link Script} objects.
	 * 
	 *
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * The scripts to add.
		 */
		public List<Script> scripts = new ArrayList<Script>();
	}

	/**
	 * @see com.weltavex.core.base.service.Service#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	/**
	 * @see com.weltavex.core.base.service.Service#doService(com.weltavex.core.base.service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument genArg) {
		Argument arg = (Argument)genArg;
		AddScriptCollectionCommand command = new AddScriptCollectionCommand();
		// The whole list is handed to one command, so all scripts go through a single commit. The
		// default empty list still produces a commit.
		command.setScripts(arg.scripts);
		RSPTransaction trans = FeatherliteAgent.getTransaction(this);
		trans.addCommand(command);
		trans.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

}
