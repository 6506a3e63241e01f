/*
 * Synchronizes several resources with their templates. Each id is looked up in the resource map
 * and gets its own SynchronizeResourceWithTemplateCommand, and all commands share one transaction.
 * That transaction is committed once, after the whole list has been resolved. The commands are
 * then asked whether they changed their resource, and only the number that did is returned.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SynchronizeResourceWithTemplateCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.LinkedList;
import java.util.List;

/**
 * synchronize a collection of resources with their underlying templates
 *
 */
public class SynchronizeResourceCollectionWithTemplateService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) throws Exception {
		Argument argument = (Argument) serviceArgument;
		
		// One transaction serves the whole list, so all resource commands go through the single
		// commit after the loop.
		RSPTransaction rspTransaction = FeatherliteAgent.getTransaction(this);
		List<SynchronizeResourceWithTemplateCommand> commands = new LinkedList<SynchronizeResourceWithTemplateCommand>();
		
		// execute the commands
		for (String id : argument.resourceIdList) {
			Resource resource = RSPContainerHelper.getResourceMap(true).getEntryBy(id);
			// A missing resource ends the loop with an exception naming the Resource class and the
			// id. Commit is then not called, and that holds for resources added earlier too.
			if (resource == null) {
				RSPException exc = new RSPException("", "datamodel.agentObjectNotFound");
				exc.addProperty("className", Resource.class.getSimpleName());
				exc.addProperty("key", id);
				throw exc;
			}
			SynchronizeResourceWithTemplateCommand command = new SynchronizeResourceWithTemplateCommand();
			command.setResource(resource);
			rspTransaction.addCommand(command);	
			commands.add(command);
		}
		rspTransaction.commit();
		
		List<Resource> changedResources = new LinkedList<Resource>();
		// Each command is asked after the commit, so four ids with one changed give updated = 1.
		// Duplicate ids each get their own command, and each counts if it reports a change.
		for (SynchronizeResourceWithTemplateCommand command : commands) {
			if (command.isChanged()) {
				changedResources.add(command.getResource());
			}
		}
		return new Result(changedResources.size());
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * the list of resource ids
		 */
		public List<String> resourceIdList;
	}

	public class Result extends SimpleServiceResult {
		private static final long serialVersionUID = 1L;

		private int updated;
		
		public Result(int updated) {
			this.updated = updated;
		}
		
		public int getUpdated() {
			return updated;
		}
	}
}
