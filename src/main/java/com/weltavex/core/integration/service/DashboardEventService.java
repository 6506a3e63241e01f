/*
 * Posts scheduler events to a dashboard REST service, but only events at or above a level
 * threshold. The threshold is read once, when the class loads, from the
 * "irisSchedularDashBoardService" parameter of the FileOutboundTransfer connection, and is mapped
 * from a level name to a number. isIrisSchedulerOn reports whether that threshold enables sending.
 * doDashboardServiceCall is a static shortcut that fills an Argument and runs doService. doService
 * builds a JSON payload and hands it to a RestServiceExecutor configured under the dashboard URL
 * key.
 */
package com.weltavex.core.integration.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.integration.IntegrationConnection;
import com.weltavex.core.integration.IntegrationConnectionPool;
import com.weltavex.core.integration.converter.rest.RestServiceExecutor;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * This service will be used to sent out event details to SCHEDULAR Dashboard
 * via Rest service.
 */
public class DashboardEventService extends AbstractService {
	private static final long serialVersionUID = 1L;
	protected static Logger logger = Logger.getLogger(DashboardEventService.class);
	/**
	 * Key under which RestServiceExecutor looks up the target URL; it is not the URL itself.
	 */
	private static final String INTEG_CONFIG_KEY_DASHBOARD_URL = "irisSchedularDashBoardUrl";
	//REST Service Parameters.	
	public static final String REST_SVC_PARAM_EVENT_LEVEL = "eventLvl";
	public static final String REST_SVC_PARAM_EVENT_DESC = "eventDesc";
	public static final String REST_SVC_PARAM_EVENT_STATUS = "eventStatus";
	public static final String REST_SVC_PARAM_EVENT_TIME_IN_MILL_SEC = "eventTimeInMillis";
	public static final String REST_SVC_PARAM_EVENT_TIME = "eventTime";
	public static final String REST_SVC_PARAM_EVENT_TYPE = "eventType";
	public static final String REST_SVC_PARAM_TASK_ID = "taskId";
	public static final String REST_SVC_PARAM_UUID = "uuId";
	public static final String REST_SVC_PARAM_ACTION_ID = "actionId";
	public static final String REST_SVC_PARAM_TASK_EXEC_DATE = "taskExecDate";
	
	//Event levels
	public static final String REST_SVC_PARAM_EVENT_LEVEL_OFF = "off";
	public static final String REST_SVC_PARAM_EVENT_LEVEL_DEBUG = "debug";
	public static final String REST_SVC_PARAM_EVENT_LEVEL_INFO = "info";
	public static final String REST_SVC_PARAM_EVENT_LEVEL_WARN = "warn";
	public static final String REST_SVC_PARAM_EVENT_LEVEL_ERROR = "error";
	public static final String REST_SVC_PARAM_EVENT_LEVEL_FATAL = "fatal";
	public static final String REST_SVC_PARAM_EVENT_LEVEL_ALL = "all";
	
	/**
	 * The numeric levels are ordered so that a plain >= comparison works: ALL is below every
	 * level, DEBUG through FATAL rise in steps of 10000, and OFF is above every level.
	 */
	public static final int EVENT_LEVEL_ALL = Integer.MIN_VALUE;
	public static final int EVENT_LEVEL_DEBUG = 10000;
	public static final int EVENT_LEVEL_INFO = 20000;
	public static final int EVENT_LEVEL_WARN = 30000;
	public static final int EVENT_LEVEL_ERROR = 40000;
	public static final int EVENT_LEVEL_FATAL = 50000;
	public static final int EVENT_LEVEL_OFF = Integer.MAX_VALUE;
	
	public static final int EVENT_STATUS_SUCCESS = 1;
	public static final int EVENT_STATUS_FAILURE = 0;
	
	public static final int EVENT_TYPE_START = 1;
	public static final int EVENT_TYPE_INTERMEDIATE = 2;
	public static final int EVENT_TYPE_END = 3;
	
	
	/**
	 * Stays 0 when no valid level name was configured; 0 means nothing is sent, even though 0 lies
	 * between ALL and DEBUG.
	 */
	private static long integConfigEventLevel = 0;
	
	static {
		//Read the event level configured in the file outbound transfer connection.
		Map<String, Integer> evenLevelMap = new HashMap<String, Integer>();
		// Keys are lowercase so that the trimmed, lowercased configured value can match; for
		// example " Warn " becomes "warn" and maps to 30000.
		evenLevelMap.put(REST_SVC_PARAM_EVENT_LEVEL_ALL, EVENT_LEVEL_ALL);
		evenLevelMap.put(REST_SVC_PARAM_EVENT_LEVEL_DEBUG, EVENT_LEVEL_DEBUG);
		evenLevelMap.put(REST_SVC_PARAM_EVENT_LEVEL_INFO, EVENT_LEVEL_INFO);
		evenLevelMap.put(REST_SVC_PARAM_EVENT_LEVEL_WARN, EVENT_LEVEL_WARN);
		evenLevelMap.put(REST_SVC_PARAM_EVENT_LEVEL_ERROR, EVENT_LEVEL_ERROR);
		evenLevelMap.put(REST_SVC_PARAM_EVENT_LEVEL_FATAL, EVENT_LEVEL_FATAL);
		evenLevelMap.put(REST_SVC_PARAM_EVENT_LEVEL_OFF, EVENT_LEVEL_OFF);
		
		// Runs once at class load, also in a client JVM that receives this class and loads no
		// connection pool: without the FileOutboundTransfer connection the level stays 0.
		IntegrationConnection connection = IntegrationConnectionPool.getInstance().getIntegrationConnectionBy("FileOutboundTransfer");
		String level = connection == null ? null : connection.getParameters().get("irisSchedularDashBoardService");
		if (level != null && evenLevelMap.containsKey(level.toLowerCase().trim())) {
			integConfigEventLevel =	evenLevelMap.get(level.toLowerCase().trim());
		}else{
			// Also reached when the parameter is absent, in which case the logged text starts with
			// "null".
			logger.info(level + " in Integration Config " +
					"for irisSchedularDashBoardService is not valid one");
		}
	}
	
	/**
	 * This method is used to identify whether the SchedulerDashBoard is on or not.
	 * @return true if on, otherwise false.
	 */
	public static boolean isIrisSchedulerOn(){
		// For example, "off" maps to Integer.MAX_VALUE and gives false, while "all" maps to
		// Integer.MIN_VALUE, which is non-zero and below OFF, and gives true.
		if(integConfigEventLevel != 0 && integConfigEventLevel < EVENT_LEVEL_OFF){
			return true;
		}
		return false;
	}
	
	public static void doDashboardServiceCall(int eventLevel,String eventDesc,int eventStatus,long eventTimeInMillis,int eventType){
		// Argument is an inner, non-static class, so a service instance is needed to create one
		// through getArgumentInstance.
		DashboardEventService dashboardService = new DashboardEventService();
		Argument args = dashboardService.getArgumentInstance();
		args.eventLevel = eventLevel;
		args.eventDesc = eventDesc;
		args.eventStatus = eventStatus;
		args.eventTimeInMillis = eventTimeInMillis;
		args.eventType = eventType;
		try {
			// Any exception, including one from the REST call, is only logged at info level, and
			// the result code is discarded, so callers never see a failure.
			dashboardService.doService(args);
		} catch (Exception e) {
			logger.info("Error during Iris Schedular Dashboard Service call due to :: "+e.getLocalizedMessage());
		}
	}
	 /* (non-Javadoc)
     * 
     * @see com.weltavex.core.base.service.AbstractService#doService(com.weltavex.core.base.service.ServiceArgument)
     */
    @Override
    public ServiceResult doService(ServiceArgument argument) throws Exception {
        Argument arg = (Argument) argument;
        int returnCode = 0;
        
        // Nothing is sent while no valid level was read (0). Otherwise this is a threshold check:
        // below the threshold nothing is sent and the result code is 0; an event of level OFF
        // passes even the level off.
        if(integConfigEventLevel != 0 && arg.eventLevel >= integConfigEventLevel){
        	//Time formatting.
			String eventTime = ISO8601FormatFactory.getInstance().getDateFormat().format(System.currentTimeMillis());
			JSONObject jsonObjParamVal = new JSONObject();
			// A null taskId selects the non-scheduler payload, which copies every attribute of the
			// "admin" model entry; otherwise the four scheduler identifiers are sent.
			if(arg.taskId == null){
				Map<String, ?> modelAttrMap = 
					RSPContainerHelper.getModelMap(true).getEntryBy("admin").getModelAttributesMap();
				for (String modelAttr : modelAttrMap.keySet()) {
					jsonObjParamVal.element(modelAttr,modelAttrMap.get(modelAttr));
				}
			}else{
				//from schedular
				jsonObjParamVal.element(REST_SVC_PARAM_TASK_ID, arg.taskId);
				jsonObjParamVal.element(REST_SVC_PARAM_UUID, arg.uuId);
				jsonObjParamVal.element(REST_SVC_PARAM_ACTION_ID, arg.actionId);
				jsonObjParamVal.element(REST_SVC_PARAM_TASK_EXEC_DATE, arg.taskExecDate);
			}
			// These event fields are written after either branch, so they are present in every
			// payload.
			jsonObjParamVal.element(REST_SVC_PARAM_EVENT_LEVEL, arg.eventLevel);
			jsonObjParamVal.element(REST_SVC_PARAM_EVENT_DESC, arg.eventDesc);
			jsonObjParamVal.element(REST_SVC_PARAM_EVENT_STATUS, arg.eventStatus);
			jsonObjParamVal.element(REST_SVC_PARAM_EVENT_TIME, eventTime);
			jsonObjParamVal.element(REST_SVC_PARAM_EVENT_TIME_IN_MILL_SEC, arg.eventTimeInMillis);
			jsonObjParamVal.element(REST_SVC_PARAM_EVENT_TYPE, arg.eventType);
			
			RestServiceExecutor restClient = new RestServiceExecutor(INTEG_CONFIG_KEY_DASHBOARD_URL);
			returnCode = restClient.executeRestService(jsonObjParamVal.toString());
        }
        
        // The code is 0 when the event was filtered out; otherwise it is whatever
        // executeRestService returned.
        return new SimpleServiceResult(returnCode);
    }

    /* (non-Javadoc)
     * 
     * @see com.weltavex.core.base.service.AbstractService#getArgumentInstance()
     */
    @Override
    public Argument getArgumentInstance() {
        return new Argument();
    }

    /**
     * Implementation of the event argument to this
     * <code>DashboardEventService</code>.
     * 
     */
    public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;

		/**
		 * With the default level OFF, an event passes every non-zero threshold, including a
		 * threshold of OFF itself.
		 */
		public int eventLevel = EVENT_LEVEL_OFF;
		public String eventDesc = null;
		public int eventStatus = EVENT_STATUS_FAILURE;
		public long eventTimeInMillis = 0;
		public int eventType = 0;
		/**
		 * Left null for non-scheduler callers, which switches doService to the admin-attribute
		 * payload.
		 */
		public String taskId = null;
		public String uuId = null;
		public String actionId = null;
		public String taskExecDate = null;
    }
}
