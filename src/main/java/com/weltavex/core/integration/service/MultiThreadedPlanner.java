package com.weltavex.core.integration.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.PlanOrderCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Runnable which plans the given collection of orders in one transaction,
 * skipping template orders, and logs any exception that occurs.
 */

public class MultiThreadedPlanner implements Runnable {
	
	private static Logger log = Logger.getLogger(MultiThreadedPlanner.class.getName());
	private Collection<Order> orderList = new ArrayList();
	private boolean isExceptionOnError = false;
	/**
	 * @return Returns the orderList.
	 */
	public Collection<Order> getOrderList() {
		return orderList;
	}
	/**
	 * public constructor accepting order collection and flag for exit on exception
	 * @param orderList
	 * @param isExceptionOnError
	 */
	public MultiThreadedPlanner(Collection<Order> orderList,boolean isExceptionOnError)
	{
		this.orderList = orderList;	
		this.isExceptionOnError = isExceptionOnError;
	}

	public void run() {
		try {
		// An empty collection opens no transaction and commits nothing.
		if (orderList.size() > 0){
			RSPTransaction transaction =FeatherliteAgent.getTransaction(this);
			transaction.setSuppressIntrinsicUpdates(true);
			Iterator it = orderList.iterator();
			while(it.hasNext()){
				Order order = (Order) it.next();
				// Template orders are skipped. An order whose type is null throws
				// NullPointerException here, which the generic catch below logs.
				if (!order.getType().equals("Template")){
					PlanOrderCommand transientPlanner = new PlanOrderCommand();
					transientPlanner.setOrder(order);
					// Each command gets the same exit-on-error flag that was given to the
					// constructor.
					transientPlanner.setExceptionOnError(isExceptionOnError);
					transaction.addCommand(transientPlanner);
				}
			}
			// All queued commands commit together in one transaction, not one transaction per
			// order.
			transaction.commit();
			
			
		}
	}
	catch(RSPException e){
		// run() declares no checked exceptions, so RSPException must be unchecked. It is logged
		// and then propagates out of the thread.
		log.error(e);
		throw e;
	}
	catch (Exception e) {
		try {
			log.error(e);
			throw e;
		} catch (Exception e1) {
			
			e1.printStackTrace();
		}
	}	
}
	
}
