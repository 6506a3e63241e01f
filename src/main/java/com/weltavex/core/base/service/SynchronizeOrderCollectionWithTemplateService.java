/*
 * Synchronizes several orders with their templates in one transaction. Each id is looked up in the
 * order map, turned into a SynchronizeOrderWithTemplateCommand and added to the same transaction,
 * which is committed once after the loop. Afterwards each command reports whether it changed its
 * order, and the result carries how many did.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.SynchronizeOrderWithTemplateCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.RSPTransaction;

import java.util.LinkedList;
import java.util.List;

/**
 * synchronize a collection of orders with their underlying templates
 *
 */
public class SynchronizeOrderCollectionWithTemplateService extends AbstractService {
	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument serviceArgument) throws Exception {
		Argument argument = (Argument) serviceArgument;
		
		RSPTransaction rspTransaction = FeatherliteAgent.getTransaction(this);
		// The commands are kept in this list because their isChanged flag is read only after the
		// commit.
		List<SynchronizeOrderWithTemplateCommand> commands = new LinkedList<SynchronizeOrderWithTemplateCommand>();
		
		// execute the commands
		for (String id : argument.orderIdList) {
			Order order = RSPContainerHelper.getOrderMap(true).getEntryBy(id);
			// An unknown id throws before commit is called, and that holds for orders added
			// earlier in the loop too.
			if (order == null) {
				RSPException exc = new RSPException("", "datamodel.agentObjectNotFound");
				exc.addProperty("className", Order.class.getSimpleName());
				exc.addProperty("key", id);
				throw exc;
			}
			SynchronizeOrderWithTemplateCommand command = new SynchronizeOrderWithTemplateCommand();
			command.setOrder(order);
			rspTransaction.addCommand(command);	
			commands.add(command);
		}
		rspTransaction.commit();
		
		List<Order> changedOrders = new LinkedList<Order>();
		for (SynchronizeOrderWithTemplateCommand command : commands) {
			if (command.isChanged()) {
				changedOrders.add(command.getOrder());
			}
		}
		// Only the count is returned. For example, ids a, b and c with b unchanged give 2, and an
		// empty id list gives 0.
		return new Result(changedOrders.size());
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * the list of order ids
		 */
		public List<String> orderIdList;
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
