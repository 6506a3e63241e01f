/*
 * Moves an order to a new date by queuing one RescheduleOrderCommand with the order id and date on
 * the service's transaction and committing it. The order is not looked up here; the id goes to the
 * command exactly as given.
 */
package com.weltavex.core.planning.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.RescheduleOrderCommand;

public class RescheduleOrderService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;
		public String orderId;
		/**
		 * Passed to the command unchanged; no unit or range is checked in this service.
		 */
		public long rescheduleDate;

	}
	@Override
	public ServiceResult doService(ServiceArgument argument) throws Exception {
		Argument args = (Argument) argument;
		String orderId = args.orderId;
		long rescheduleDate = args.rescheduleDate;
		RSPTransaction tx = FeatherliteAgent.getTransaction(this);
		// Set before the command is queued, so it holds for the whole commit;
		// ScheduleWorkflowListService does the same, while the other services here leave the
		// transaction's default.
		tx.setSuppressIntrinsicUpdates(true);
		RescheduleOrderCommand rescheduleOrderCommand = new RescheduleOrderCommand();
		rescheduleOrderCommand.setOrderId(orderId);
		rescheduleOrderCommand.setRescheduleDate(rescheduleDate);
		tx.addCommand(rescheduleOrderCommand);
		tx.commit();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}
	@Override
	public ServiceArgument getArgumentInstance() {
		return new Argument();
	}

}
