/*
 * Turns incoming Event elements into "Absent" orders on a resource and replans the orders whose
 * activities they overlap. For each Event, notify finds the resource named by its teacher
 * parameter and clears the workflows of orders with activities in the event's interval. It then
 * adds and plans a new order covering that interval and replans the cleared orders, with each of
 * the three steps in its own committed transaction. exportWorkflow writes the in-memory workflows
 * out as XML, a database upload and CSV according to message parameters, then clears maps
 * following clean-up options on the adaptor resource. Static fields carry the running order count,
 * the mid clean-up flag and the summed upload time across calls and instances.
 */
package com.weltavex.core.integration.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.AddOrderCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.formula.GenerateTransactionNumber;
import com.weltavex.core.base.handler.ErrorHandler;
import com.weltavex.core.base.model.Activity;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Event;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.parameter.DateParameter;
import com.weltavex.core.base.model.parameter.DurationParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.query.comparator.ActivityByStartComparator;
import com.weltavex.core.base.service.CSVExtractService;
import com.weltavex.core.base.service.DBUploadService;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.errorHandling.model.RSPError;
import com.weltavex.core.helper.StringHelper;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.integration.IntegrationHandler;
import com.weltavex.core.integration.IntegrationHelper;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.core.planning.command.ClearWorkflowCommand;
import com.weltavex.core.planning.command.PlanOrderCommand;
import com.weltavex.core.xmlio.CollectAgentModelForExport;
import com.weltavex.core.xmlio.XMLExport;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InboundAgentObjectIOService extends AbstractIOService {

	private static final long serialVersionUID = 1L;
	/**
	 * Running number of orders over successive exports; it grows while a mid clean up is pending
	 * and is set back to 0 at the end clean up.
	 */
	private static int orderCount = 0;
	/**
	 * Set after a mid clean up whose order flag is 1, so the next export adds its order count to
	 * orderCount instead of replacing it.
	 */
	private static boolean isMidCleanUp = false;
	/**
	 * Sum of every DB upload's duration in milliseconds, reported as the total when the running
	 * count reaches the adaptor's count.
	 */
	private static long accumulatedDBUploadTimeInMilli = 0;
	
	public InboundAgentObjectIOService(){
	}

	
	@Override
	public void notify(IntegrationMessage message) {
		long startTime = System.currentTimeMillis();
		logger.info("Received message: "+message.getId()+" with "+message.getBodyElements().size()+" elements");
		
		//check if there are any errors in receiving
		String element = message.getParameterBy("errors");
		// An "errors" parameter does not stop processing: it is recorded as an RSPError with a
		// details parameter in the main error handler, or dropped when no handler exists.
		if (element != null) {
			// put the error to the main errorhandler, to see it at the errorhandling module
			ErrorHandler handler = RSPContainerHelper.getErrorHandler(false);
			if (handler != null){
				RSPError parent = new RSPError(RSPContainerHelper.getUniqueId(), System.currentTimeMillis(), IntegrationMessage.class.getSimpleName());
				StringParameter param = new StringParameter("details", IntegrationMessage.class.getSimpleName(), element);
				parent.addParameter(param);
				
				handler.addElement(parent);
			}
		}
		
		List<IAgentObject> elements = null;
		try {
			elements = message.getBodyElements();
			
			ElementMap<Workflow> workflowMap = RSPContainerHelper.getWorkflowMap(true);
			ElementMap<Order> orderMap = RSPContainerHelper.getOrderMap(true);
			// Only Event elements are acted on; other element types in the body are left alone.
			for (IAgentObject agentObject : elements) {				
				
				if (agentObject instanceof Event){
					
					Event event = (Event) agentObject;
					
					// teacher, startDate and endDate parameters and a known resource are required;
					// a missing one throws and the elements after it are not processed.
					StringParameter teacherParam = (StringParameter) event.getParameterBy("teacher");
					if (teacherParam == null)
						throw RSPMessages.newRspMsgEx("Paramerer with id teacher not found in Event with id "+event.getId());
					
					final String resourceId = teacherParam.getValue();
					Resource res = RSPContainerHelper.getResourceMap(true).getEntryBy(resourceId);
					if (res == null)
						throw RSPMessages.newRspMsgEx("Resource with id "+resourceId+" is not found.");
					
					DateParameter startdateParam = (DateParameter) event.getParameterBy("startDate");
					if (startdateParam == null)
						throw RSPMessages.newRspMsgEx("Paramerer with id startDate is not found in Event with id "+event.getId());
					long startDate = startdateParam.getValue();
					
					DateParameter enddateParam = (DateParameter) event.getParameterBy("endDate");
					if (enddateParam == null)
						throw RSPMessages.newRspMsgEx("Paramerer with id endDate is not found in Event with id "+event.getId());
					long endDate = enddateParam.getValue();
					
					// Activities are sorted by start, so order net ids are collected in the order
					// their activities begin, and the replanning further down follows that order.
					List<Activity> activities = res.getActivitiesInInterval(startDate, endDate);
					List<String> orderNetIds = new ArrayList<String>();
					
					RSPTransaction clearingTrans = FeatherliteAgent.getTransaction(this);
					if (activities.size() > 0){
						Collections.sort(activities, new ActivityByStartComparator());
						
						for (Activity activity : activities) {
							String prevOrderId = activity.getOrderNetId();
							// An order can own several activities in the interval; keeping each
							// net id once means its workflow is cleared and replanned once.
							if (orderNetIds.contains(prevOrderId))
								continue;
							
							orderNetIds.add(prevOrderId);
							
							Workflow workflow = workflowMap.getEntryBy(prevOrderId);
							
							ClearWorkflowCommand clearCommand = new ClearWorkflowCommand();
							clearCommand.setWorkflow(workflow);
							clearingTrans.addCommand(clearCommand);
						}
					}
					
					// Committed even when no activity was found, and before the new order is
					// built, so the new order is planned only after the overlapping workflows have
					// been cleared.
					clearingTrans.commit();
					
					RSPTransaction planTrans = FeatherliteAgent.getTransaction(this);

					FloatParameter quantity = new FloatParameter("quantity", "quantity", 1);
					// Duration is end minus start in the units of the date values, e.g. start 1000
					// and end 4600 give 3600.
					DurationParameter duration = new DurationParameter("duration", "duration", endDate - startDate);
					StringParameter order_resourceIdParam = new StringParameter("resourceId", "resourceId", resourceId);
					StringParameter scriptParam = new StringParameter("script", "script", "absent");
					
					String uniqueId = RSPContainerHelper.getUniqueId();
					// The same fresh unique id is passed as both of the first two constructor
					// arguments, with the event start as the last one.
					Order newOrder = new Order(uniqueId,
							                   uniqueId,
							                   "Absent",
							                   startDate);
					
					newOrder.addParameter(order_resourceIdParam);
					newOrder.addParameter(startdateParam.getCopy());
					newOrder.addParameter(enddateParam.getCopy());
					newOrder.addParameter(quantity);
					newOrder.addParameter(scriptParam);
					newOrder.addParameter(duration);
					
					AddOrderCommand addOrderCommand = new AddOrderCommand();
					addOrderCommand.setOrder(newOrder);
					// The add command is queued before the plan command in the same transaction,
					// so planning acts on an order that has already been added.
					planTrans.addCommand(addOrderCommand);
					
					PlanOrderCommand planOrderCommand = new PlanOrderCommand();
					planOrderCommand.setOrder(newOrder);
					
					// In rollback mode a failed plan does not raise an exception, otherwise it
					// does; the replanning commands below follow the same rule.
					if (RSPContainerHelper.isTransactionRollback()){
						planOrderCommand.setExceptionOnError(false);
					}
					else
					{
						planOrderCommand.setExceptionOnError(true);
					}
					
					planTrans.addCommand(planOrderCommand);
					
					
					planTrans.commit();
				
					RSPTransaction reschedulingTrans = FeatherliteAgent.getTransaction(this);
					
					// Each displaced order is looked up again in the order map by its net id, and
					// all of them are replanned together in a third transaction after the new
					// order has been committed.
					for (String orderId : orderNetIds) {
						Order order = orderMap.getEntryBy(orderId);
						PlanOrderCommand orderCommand = new PlanOrderCommand();
						orderCommand.setOrder(order);
						
						if (RSPContainerHelper.isTransactionRollback()){
							orderCommand.setExceptionOnError(false);
						}
						else
						{
							orderCommand.setExceptionOnError(true);
						}
						
						reschedulingTrans.addCommand(orderCommand);
					}
					
					reschedulingTrans.commit();
				}	

			}
		} catch (RSPException e) {
			e.printStackTrace();
		}

		elements = null;
		
	}

	/**Exports the workflows in memory and clears the maps afterwards, depending on the
	 * message parameters and the clean up options of the MinnalDBAdaptor resource.
	 * Two clean up options are used:
	 * One - midCleanUp, performed on intermediate step.
	 * Two - endCleanUp, performed on final step.
	 * @param message - Integration Message with the export parameters
	 * @param startTime - start time used for the total processing time
	 * @param orderMap - orders available in memory
	 * @param workflowMap - workflows available in memory
	 */
	private void exportWorkflow(IntegrationMessage message, long startTime, ElementMap<Order> orderMap, ElementMap<Workflow> workflowMap) {
		
		// The on/off parameters read below are compared with equals on the returned value, so each
		// must be present in the message whenever workflows are exported.
		ElementMap<Resource> resourceMap = RSPContainerHelper.getResourceMap(true);
		String outDirectory = message.getParameterBy("outboundDirectoryPath");
		String autoClear = message.getParameterBy("autoClear");
		
		Resource adapterResource = null;
		BufferedWriter file = null;
		int adaptorOrderCount = 0;
		String midCleanUp = null; //Mid Clean Up option details from MinnalDBAdaptor Resource
		String endCleanUp = null; //End Clean Up option details from MinnalDBAdaptor Resource
		String prefix = null;
		String[] cleanUpCount = (String[])null;
		
		//Replacing the current orders the already existing orders
		int orderSize = orderMap.getSize();
		if(isMidCleanUp){
			orderCount = orderCount + orderSize;
		}else{
			orderCount = orderSize;
		}
		int plannedOrderCount = orderCount;
		
		String epoch =  StringHelper.replaceSystemAndRspPropertiesIn(outDirectory);
		logger.info("orderSize--->"+orderSize);
		logger.info("workflowMap.getSize()--->"+workflowMap.getSize());
		logger.info("orderCount--->"+orderCount);
		// Orders and workflows out of step: discard both
		if (orderSize != workflowMap.getSize() && !RSPContainerHelper.isTransactionRollback()) {

			try {
				orderMap.clear();
				workflowMap.clear();
			} 
			catch(Exception e){
				orderMap.clear();
				workflowMap.clear();
				throw RSPMessages.newRspMsgEx(e.getMessage());
			}
			finally {
				try {
					if(file != null) file.close();
					file = null;
				} catch(IOException ie) {
					// Into /dev/null
				}
			}
			
		}
		else if (workflowMap != null && workflowMap.getSize() != 0) {
			// A separate copy of the map's values, so the later map clears do not empty it; it is
			// cleared on its own where needed.
			List<IAgentObject> workflowList = new ArrayList<IAgentObject>(workflowMap.asList());
			Map workflowResourceMap = new HashMap();
			workflowResourceMap.put("Workflow", workflowList);
			
			// With validateWorkflowHidden on, the list is replaced by the one
			// CollectAgentModelForExport returns, and every export below uses that list.
			if(message.getParameterBy("validateWorkflowHidden").equals("on")){
				workflowList = new CollectAgentModelForExport().getValidateWorkflowAsList(workflowList);
			}	
			
			/* Option 1 - Export Workflow to XML file. */
			if(message.getParameterBy("workflowXML").equals("on")){
				long xmlExtStartTime = System.currentTimeMillis();
				// The file name is the message id followed by fileExtension, in the resolved
				// output directory; the elapsed time goes to the dashboard as an intermediate
				// event.
				XMLExport.exportAgentObjectsToFile (workflowList, 
						epoch, message.getId()+message.getParameterBy("fileExtension"));
				long xmlExtElapsedTime = System.currentTimeMillis() - xmlExtStartTime ;
				DashboardEventService.doDashboardServiceCall(DashboardEventService.EVENT_LEVEL_INFO,
						"Workflow xml exported successfully.", DashboardEventService.EVENT_STATUS_SUCCESS,
						xmlExtElapsedTime, DashboardEventService.EVENT_TYPE_INTERMEDIATE);
				logger.info("The time taken for XML Extraction is "+xmlExtElapsedTime);
			}
			
			/* Trigger the database upload */
			if(message.getParameterBy("dbUpload").equals("on")){
				long dbUploadStartTime = System.currentTimeMillis();
				DBUploadService dbUploadService = new DBUploadService();
				DBUploadService.Argument dbArgument;
				dbArgument=	dbUploadService.getArgumentInstance();
				// The "MinnalDBAdaptor" resource must exist. Its optional orderCount parameter is
				// compared with the running orderCount and stays 0 when absent.
				adapterResource = resourceMap.getEntryBy("MinnalDBAdaptor");
				if(adapterResource == null){
					throw RSPMessages.newRspMsgEx("Resource "+"MinnalDBAdaptor"+" is not found");
				}
				if(adapterResource.hasParameter("orderCount")){
					adaptorOrderCount = Integer.parseInt(adapterResource.getParameterBy("orderCount").getValueAsString());
					logger.info("Order Count from DBAdaptor Resource :: " +adaptorOrderCount);
				}
				
				try {
					// spCallFlag is set only when the running count equals the adaptor's count or
					// no count is configured, e.g. an adaptor count of 100 with a running count of
					// 100 sets it, but a running count of 60 does not.
					if(adaptorOrderCount == orderCount 
							|| adaptorOrderCount == 0){
						dbArgument.spCallFlag = true;
					}
					dbUploadService.doService(dbArgument);
				} catch(Exception e) {
					// A failed upload is reported as a failure dashboard event, with the chained
					// SQL exception and the last executed query added for an SQLException. Only an
					// error raised while reporting is rethrown, so the method otherwise carries
					// on.
					try {
						StringBuilder message1 = new StringBuilder();
						message1.append("DBUpload Failed due to ");
						message1.append(e.getMessage());
						if (e instanceof SQLException){
							message1.append(". Detailed Reason is ");
							message1.append(((SQLException)e).getNextException());
							message1.append(". Last Executed Query is ");
							message1.append(DBUploadService.getLastExecutedQuery());
						}
						long dbUploadFailTime = System.currentTimeMillis() - dbUploadStartTime;
						DashboardEventService.doDashboardServiceCall(DashboardEventService.EVENT_LEVEL_INFO,
								message1.toString(), DashboardEventService.EVENT_STATUS_FAILURE,
								dbUploadFailTime, DashboardEventService.EVENT_TYPE_INTERMEDIATE);
					} catch(Exception e1) {
						throw RSPMessages.newRspMsgEx(e1.getMessage());
					}
				} finally {
					try {
						if(file != null) file.close();
						file = null;
					} catch(IOException ie) {
						// Into /dev/null
					}
				}
				long dbUploadTime = System.currentTimeMillis() - dbUploadStartTime;
				// The sum covers every batch and is reported as the total under the same condition
				// that set spCallFlag.
				accumulatedDBUploadTimeInMilli = accumulatedDBUploadTimeInMilli + dbUploadTime;
				DashboardEventService.doDashboardServiceCall(DashboardEventService.EVENT_LEVEL_INFO,
						"The time taken to DBUpload for "+orderSize
						+" Orders. Heap Memory Statistics at this point in MB "+getHeapMemoryStatistics(),
						DashboardEventService.EVENT_STATUS_SUCCESS,
						dbUploadTime, DashboardEventService.EVENT_TYPE_INTERMEDIATE);
				if(adaptorOrderCount == orderCount 
						|| adaptorOrderCount == 0){
					DashboardEventService.doDashboardServiceCall(DashboardEventService.EVENT_LEVEL_INFO,
							"The total time taken to DBUpload for "+orderCount 
							+" Orders. Heap Memory Statistics at this point in MB "+getHeapMemoryStatistics(),
							DashboardEventService.EVENT_STATUS_SUCCESS,
							accumulatedDBUploadTimeInMilli, DashboardEventService.EVENT_TYPE_INTERMEDIATE);
				}
				logger.info("The time taken for DBUpload with connection establishment is "+dbUploadTime);
			}
			
			if(message.getParameterBy("csvUpload").equals("on")){
				long csvStartTime = System.currentTimeMillis();
				CSVExtractService csvExService = new CSVExtractService();
				CSVExtractService.Argument csvArgumentInst = (CSVExtractService.Argument) csvExService.getArgumentInstance();
				try{
					
					// CSV extraction receives the same workflow list as the other exports.
					csvArgumentInst.workFlowList = workflowList;
					csvExService.doService(csvArgumentInst);
				}catch (Exception e){
					
				}finally {
					try {
						if(file != null) file.close();
						file = null;
					} catch(IOException ie) {
						// Into /dev/null
					}	
				}
				logger.info("The time taken for CSV Extraction is "+(System.currentTimeMillis()-csvStartTime));
			}
			
			if(autoClear.equals("on")){
				// The adaptor resource and its orderCount are read again here, so clean up also
				// works when dbUpload is off.
				adapterResource = resourceMap.getEntryBy("MinnalDBAdaptor");
				if(adapterResource == null){
					throw RSPMessages.newRspMsgEx("Resource "+"MinnalDBAdaptor"+" is not found");
				}
	
				if(adapterResource.hasParameter("orderCount")){
					adaptorOrderCount = Integer.parseInt(adapterResource.getParameterBy("orderCount").getValueAsString());
					logger.info("Order Count from DBAdaptor Resource :: " +adaptorOrderCount);
				}
				//Clearing Resource and Order Maps based on process parameter.
				long cleanUpStartTime = System.currentTimeMillis();
				String clearedMaps = null;
				// An adaptor count of 0 means a single run: the resource, order and workflow maps
				// and the copied list are all cleared, and the last executed query is reset.
				if(adaptorOrderCount == 0){
					resourceMap.clear(); 
					orderMap.clear();
					workflowMap.clear();
					workflowList.clear();
					file = null;
					
					DBUploadService.setLastExecutedQuery("");
					
					long cleanUpTime = System.currentTimeMillis() - cleanUpStartTime;
					DashboardEventService.doDashboardServiceCall(DashboardEventService.EVENT_LEVEL_DEBUG,
							"Order, Resource and Workflow Map cleared (Order Count is zero in MinnalDBAdaptor). Heap Memory Statistics at this point in MB "+getHeapMemoryStatistics(), DashboardEventService.EVENT_STATUS_SUCCESS,
							cleanUpTime, DashboardEventService.EVENT_TYPE_END);
				}
				else{
					if(adapterResource.hasParameter("midCleanUp")){
						midCleanUp = adapterResource.getParameterBy("midCleanUp").getValueAsString();
					}
					if(adapterResource.hasParameter("endCleanUp")){
						endCleanUp = adapterResource.getParameterBy("endCleanUp").getValueAsString();
					}
					
					// Reaching the adaptor count means the end clean-up options apply: the mid
					// flag and the running count are reset, and numbering is reset when
					// resetNumberingBy is given. Otherwise the midCleanUp options apply.
					if(adaptorOrderCount == orderCount){
						isMidCleanUp = false;
						if(endCleanUp != null){
							cleanUpCount = endCleanUp.split(",");
							prefix = "End Clean Up.";
							
						}
						
						orderCount = 0;
						String resetNumberBy = null;
						
						if(adapterResource.hasParameter("resetNumberingBy")){
							resetNumberBy = adapterResource.getParameterBy("resetNumberingBy").getValueAsString();
						}
						
						if(resetNumberBy != null){
							GenerateTransactionNumber.resetNumbering(resetNumberBy);
						}
						
						logger.info("Total orders are planned and processed with in "+(System.currentTimeMillis()-startTime));
					}else if(midCleanUp != null){
						cleanUpCount = midCleanUp.split(",");
						prefix = "Mid Clean Up.";
						// Field 2 of the options also selects the order map; a mid clean up that
						// clears orders sets isMidCleanUp, so the next batch adds to orderCount.
						if(Integer.parseInt(cleanUpCount[2].trim()) == 1){
							isMidCleanUp = true;
						}
					} 
					
					
					// Options are six comma-separated integers. Example "0,1,1,0,1,1": field 0 is
					// 0, so Template entries are kept in maps that have them; field 1 clears
					// resources, field 2 orders, field 4 workflows and the copied list, and field
					// 5 work calendars.
					if(cleanUpCount.length != 6){
						logger.error("CleanUp array size incorrect");
						throw RSPMessages.newRspMsgEx("CleanUp array size incorrect");
					}
					
					if(Integer.parseInt(cleanUpCount[1].trim()) == 1){
						if(Integer.parseInt(cleanUpCount[0].trim()) == 0){
							// With field 0 at 0 and a "Template" type in the map, every other type
							// is removed and Template entries stay; without that type the whole
							// map is cleared, and a non-zero field 0 also clears the whole map.
							if(resourceMap.containsType("Template")){
								Set<String> keys = resourceMap.getTypes();
								for(String key : keys){
									if(!key.equals("Template")){
										resourceMap.removeEntryByType(key);
									}
								}
							}else{
								resourceMap.clear();
								file = null;
							}
						}else{
							resourceMap.clear();
							file = null;
						}
						
						clearedMaps = "Resource, ";
					}
					if(Integer.parseInt(cleanUpCount[2].trim()) == 1){
						if(Integer.parseInt(cleanUpCount[0].trim()) == 0){
							if(orderMap.containsType("Template")){
								Set<String> keys = orderMap.getTypes();
								for(String key : keys){
									if(!key.equals("Template")){
										orderMap.removeEntryByType(key);
									}
								}
							}else{
								orderMap.clear();
								file = null;
							}
						}else{
							orderMap.clear();
							file = null;
						}
						if(clearedMaps != null)
							clearedMaps = clearedMaps + "Order, ";
						else
							clearedMaps = "Order, ";
					}
					if(Integer.parseInt(cleanUpCount[4].trim()) == 1){
						if(Integer.parseInt(cleanUpCount[0].trim()) == 0){
							if(workflowMap.containsType("Template")){
								Set<String> keys = workflowMap.getTypes();
								for(String key : keys){
									if(!key.equals("Template")){
										workflowMap.removeEntryByType(key);
									}
								}
							}else{

								workflowMap.clear();
								file = null;
							}
						}else{
							workflowMap.clear();
							file = null;
						}
	
						workflowList.clear();
						file = null;
						if(clearedMaps != null)
							clearedMaps = clearedMaps + "Workflow";
						else
							clearedMaps = "Workflow";
						
					}
					if(Integer.parseInt(cleanUpCount[5].trim())==1){
						RSPContainerHelper.getWorkCalendarMap(true).clear(); // Clears the work calendars
					}
					
					DBUploadService.setLastExecutedQuery("");
					
					// For the example options at an end clean up with 100 orders, the message
					// reads "Resource, Order, Workflow Map cleared in End Clean Up.( Planned Order
					// Count = 100, Adaptor Order Count = 100)" before the heap figures are
					// appended.
					StringBuilder resultMsg = new StringBuilder();
					if(clearedMaps != null){
						resultMsg.append(clearedMaps).append(" Map cleared in ").append(prefix);
					}else{
						resultMsg.append("No Map cleared in ").append(prefix);
					}
					resultMsg.append("( Planned Order Count = ");
					resultMsg.append(plannedOrderCount);
					resultMsg.append(", Adaptor Order Count = ");
					resultMsg.append(adaptorOrderCount);
					resultMsg.append(")");
					long cleanUpTime = System.currentTimeMillis() - cleanUpStartTime;
					DashboardEventService.doDashboardServiceCall(DashboardEventService.EVENT_LEVEL_DEBUG,
							new StringBuilder(resultMsg.toString()).append("Heap Memory Statistics at this point in MB ").append(getHeapMemoryStatistics()).toString(),
							DashboardEventService.EVENT_STATUS_SUCCESS,
							cleanUpTime, DashboardEventService.EVENT_TYPE_END);
				}
			}
		}
	}

	@Override
	public void processDone(String transactionId, IntegrationMessage incomingMessage) {
	
		
	}

	@Override
	public void register() {
		// Registers this instance under the simple names of Event, Order, Resource, Script and
		// WorkCalendar; unregister removes the same five keys.
		IntegrationHandler handler = IntegrationHelper.getIntegrationHandler(true);
		handler.register(Event.class.getSimpleName(), this);
		handler.register(Order.class.getSimpleName(), this);
		handler.register(Resource.class.getSimpleName(), this);
		handler.register(Script.class.getSimpleName(), this);
		handler.register(WorkCalendar.class.getSimpleName(), this);
	}

	@Override
	public void unregister() {
		IntegrationHandler handler = IntegrationHelper.getIntegrationHandler(true);
		handler.unregister(Event.class.getSimpleName(), this);
		handler.unregister(Order.class.getSimpleName(), this);
		handler.unregister(Resource.class.getSimpleName(), this);
		handler.unregister(Script.class.getSimpleName(), this);
		handler.unregister(WorkCalendar.class.getSimpleName(), this);
		
	}
	/**
	 * Heap figures are whole megabytes by integer division, e.g. 268435456 bytes of total memory
	 * shows as 256; used memory is total minus free.
	 */
	private String getHeapMemoryStatistics(){
		final int MEGA_BYTE = 1024*1024;
		StringBuilder heapMmry = new StringBuilder();
		
		Runtime runtime = Runtime.getRuntime();
		
		heapMmry.append("Total Memory :: ");
		heapMmry.append(runtime.totalMemory()/MEGA_BYTE);
		heapMmry.append(" , Used Memory :: ");
		heapMmry.append((runtime.totalMemory() - runtime.freeMemory())/MEGA_BYTE);
		heapMmry.append(" , Free Memory :: ");
		heapMmry.append(runtime.freeMemory()/MEGA_BYTE);
		heapMmry.append(" , Maximum available Memory :: ");
		heapMmry.append(runtime.maxMemory()/MEGA_BYTE);
		return heapMmry.toString();
	}
}
