/*
 * Removes a batch of scripts by id. Each id is looked up in the script map and wrapped in a
 * RemoveScriptCommand on the service transaction, and one commit at the end applies them together.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveScriptCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.List;

public class RemoveScriptCollectionService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		Argument argument = (Argument) serviceArgument;

		ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);

		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);

		for (String scriptsId : argument.scriptIds) {

			// Every id yields a command. Whatever getEntryBy returns goes to setScript without a
			// check.
			Script oldRootScript = (Script) scriptMap.getEntryBy(scriptsId);

			RemoveScriptCommand removeScriptcommand = new RemoveScriptCommand();

			removeScriptcommand.setScript(oldRootScript);

			transaction.addCommand(removeScriptcommand);

		}

		// The result is SUCCESS regardless of how many ids were given.
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		/**
		 * Ids are handled in list order, so commands are queued in that order, and a repeated id
		 * queues a second command.
		 */
		public List<String> scriptIds;

		public Argument() {
			this.scriptIds = new ArrayList<>();
		}

	}
}
