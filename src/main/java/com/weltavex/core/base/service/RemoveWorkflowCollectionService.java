/*
 * Removes workflows by id in one transaction. Each id is looked up in the workflow map, wrapped in
 * a RemoveWorkflowCommand and queued, and a single commit after the loop applies the whole list.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.RemoveWorkflowCommand;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.ArrayList;
import java.util.List;

public class RemoveWorkflowCollectionService extends AbstractService {

	private static final long serialVersionUID = 1l;

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) {

		Argument argument = (Argument) serviceArgument;

		final ElementMap workflowMap = RSPContainerHelper.getWorkflowMap(true);

		RSPTransaction transaction = FeatherliteAgent.getTransaction(this);

		for (String workflowId : argument.ids) {

			// Every id is queued whatever the lookup returns, so ids ["w1","w1"] yield two
			// commands for the same workflow.
			Workflow oldElement = (Workflow) workflowMap.getEntryBy(workflowId);

			RemoveWorkflowCommand removeWorkflowcommand = new RemoveWorkflowCommand();

			removeWorkflowcommand.setWorkflow(oldElement);

			transaction.addCommand(removeWorkflowcommand);

		}

		// The commit comes after the loop. If a lookup or command setup throws, the method never
		// reaches this commit.
		transaction.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1l;

		public List<String> ids;

		public Argument() {
			ids = new ArrayList<>();
		}

	}
}
