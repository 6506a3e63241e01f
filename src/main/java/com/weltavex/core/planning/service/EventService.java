/*
 * Runs event adaptors by name, loading each class through the Activator's class loader. Each
 * adaptor is created with its no-argument constructor, and its doService(Argument) method is
 * called reflectively. A return value of "true" means success. In bulk mode the adaptor classes
 * run in the order of eventSequence, each over its own list of orders. Otherwise the single class
 * in eventAdaptorClassName is run once. All exceptions become ERROR results.
 */
package com.weltavex.core.planning.service;

import com.weltavex.bedplate.base.Activator;
import com.weltavex.core.base.model.Event;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This is the service for implementing the event framework. It loads the event adaptor classes named in the service argument
 * and calls their doService method. If an adaptor does not return "true", the service returns an error result.
 */
public class EventService extends AbstractService
{
	private static final long serialVersionUID = 1L;

	/**
	 * The service argument
	 */
	public class Argument implements ServiceArgument
	{
		private static final long serialVersionUID = 1L;
		public String eventAdaptorClassName = null;
		public String  jdbcDriver = null;
		public String  jdbcUrl = null;
		public String  jdbcUserId = null;
		public String  jdbcPassword = null;
		public String  jdbcPath = null;
		public String uuid = null;
		public String taskId = null;
		public String actionId = null;
		public Event event;
		public Order order;
		public List<Order> orders;
		/**
		 * Keyed by adaptor class name; each value lists the orders passed to that adaptor.
		 */
		public Map<String,List<Order>> bulkOrders = null;
		/**
		 * Maps a sequence number to an adaptor class name. The numbers set the run order.
		 */
		public Map<Integer,String> eventSequence = null;
		// 1: call the adaptor for each order, 2: call the adaptor only once per adaptor class
		public int processEventBy = 1;
		public Resource resource;
		public Workflow workflow;
		public boolean isPersist; 
	}	
	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		try {
			Argument argument = (Argument) arg;
			ServiceResult result = null;
			boolean success = true;
			String message = "";
			Map<String,List<Order>> bulkOrders = argument.bulkOrders;
			// Bulk mode is used only when bulkOrders is non-empty. Otherwise the single adaptor is
			// run.
			if (bulkOrders != null && bulkOrders.size() > 0) {
				Map<Integer,String> eventSequence = argument.eventSequence;
				// Keys are sorted ascending. Example: {2:"B", 1:"A"} runs A's orders first, then
				// B's.
				List<Integer> keySet = new ArrayList<Integer>(eventSequence.keySet());				
				Collections.sort(keySet);
				for (Integer k: keySet) {
					String className = eventSequence.get(k);					
					// The one shared argument is changed in place: orders and order are reset
					// before each adaptor call.
					argument.orders = bulkOrders.get(className);
					for (Order order: argument.orders) {
						// A fresh adaptor instance is created for each order.
						Class<?> c = Activator.class.getClassLoader().loadClass(className);
						Object obj = c.newInstance();


						argument.order = order;
						Method method = c.getMethod("doService", new Class[]{Argument.class});
						String retMsg = (String)method.invoke(obj, new Object[]{argument});
						// A failure does not stop the loop. Failure messages are concatenated
						// without a separator into the final error.
						if (!retMsg.equals("true")) {
							logger.info("Event execution fail due to " +retMsg);
							success = false;
							message +=retMsg;						
						}
						// With processEventBy 2, only the first order of each class's list is
						// passed to that adaptor.
						if (argument.processEventBy == 2) {
							break;
						}
					}				
				}
				if (success) {
					logger.info("Event executed successfully ......");
					result = new SimpleServiceResult(ServiceResult.SUCCESS);
				} else {
					logger.info("Event execution failed.");
					result =  new SimpleServiceResult(ServiceResult.ERROR, "Event execution failed due to " +message);
				}
			} else {				
				Class<?> c = Activator.class.getClassLoader().loadClass(argument.eventAdaptorClassName);
				Object obj = c.newInstance();					

				Method method = c.getMethod("doService", new Class[]{Argument.class});
				String retMsg= (String) method.invoke(obj, new Object[]{argument});
				if (retMsg.equals("true")) {
					logger.info("Event executed successfully ......");
					result =  new SimpleServiceResult(ServiceResult.SUCCESS);
				} else {
					logger.info("Event execution fail due to " +retMsg);
					result =  new SimpleServiceResult(ServiceResult.ERROR,retMsg);
				}
			}
			return result;
		} catch (ClassNotFoundException e) {			
			return new SimpleServiceResult(ServiceResult.ERROR, "Class not found: " + e.getMessage() );
			
		} catch (Exception e) {			
			return new SimpleServiceResult(ServiceResult.ERROR, e.getMessage() );
			
		} 
	}


	@Override
	public Argument getArgumentInstance() {		
		return new Argument();
	}

}
