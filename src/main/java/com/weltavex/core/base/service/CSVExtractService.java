/*
 * Runs an external CSV export adaptor by reflection. doService finds a fixed adaptor resource and
 * reads the adaptor class name from one of its parameters. It loads and instantiates that class,
 * then invokes its doService(List, String) method with an output file path. The adaptor signals
 * success by returning the string "true". Any other return value, and any lookup or reflection
 * failure, ends in an Exception that carries the original message.
 */
package com.weltavex.core.base.service;

import com.weltavex.bedplate.base.Activator;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.i18n.RSPMessages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

public class CSVExtractService extends AbstractService {
    private static final long serialVersionUID = 1L;

    protected Logger logger = Logger.getLogger(CSVExtractService.class);

    @Override
    public ServiceResult doService(ServiceArgument arg) throws Exception {

	Object adaptorClass = null;
	String className = null;
	Method m = null;
	try {
	    ElementMap resourceMap = RSPContainerHelper.getResourceMap(true);
	    Resource adaptor = (Resource) resourceMap.getEntryBy("MinnalDBAdaptor");

	    // A missing adaptor resource stops the service before any reflection, and the outer catch
	    // then wraps this error again.
	    if (adaptor == null)
		throw RSPMessages.newRspMsgEx(" Resource MinnalDBAdaptor is not found");

	    if (adaptor.hasParameter("csvAdaptorClassName")) {
		className = adaptor.getParameterBy("csvAdaptorClassName").getValueAsString();
	    }

	    // Blank covers null, empty and whitespace-only names; for example "  " trims to length 0
	    // and is rejected.
	    if (className == null || className.trim().length() == 0)
		throw RSPMessages.newRspMsgEx("CSV Adaptor className is not found");

	    try {
		// The class is resolved through the Activator's class loader, so the adaptor must be
		// visible to that loader, and newInstance needs an accessible no-argument constructor.
		ClassLoader loader = Activator.class.getClassLoader();
		Class cl = loader.loadClass(className);

		adaptorClass = cl.newInstance();
		m = cl.getMethod("doService", List.class, String.class);

		// The output path is the data path, then an outbound folder, then the class name with a
		// random UUID appended. For example, class a.b.Csv gives outbound/a.b.Csv<uuid>.csv, and
		// the UUID keeps repeated runs from reusing a file name.
		String path = RSPContainerHelper.getDataPath() + File.separator + "outbound" + File.separator + className
			+ UUID.randomUUID() + ".csv";
		// the first argument (the workflow list) is passed as null
		Object[] param = new Object[2];
		param[1] = path;
		String isAdaptorInvoked = (String) m.invoke(adaptorClass, param);
		logger.info("Return Value from " + className + " with method doService is " + isAdaptorInvoked);
		// Only the exact string "true" counts as success; any other returned text becomes the
		// exception message.
		if (isAdaptorInvoked.equals("true")) {
		    logger.info("CSV EXTRACTION IS SUCCESSFULLY DONE......");
		} else {
		    throw new Exception("Exception in " + isAdaptorInvoked);
		}

	    } catch (SecurityException e) {
		logger.error("CSVExtractService doService" + e.getMessage());
		throw new Exception(e.getMessage());
	    } catch (IllegalArgumentException e) {
		logger.error("CSVExtractService doService" + e.getMessage());
		throw new Exception(e.getMessage());
	    } catch (ClassNotFoundException e) {
		logger.error("CSVExtractService doService" + e.getMessage());
		throw new Exception(e.getMessage());
	    } catch (InstantiationException e) {
		logger.error("CSVExtractService doService" + e.getMessage());
		throw new Exception(e.getMessage());
	    } catch (IllegalAccessException e) {
		logger.error("CSVExtractService doService" + e.getMessage());
		throw new Exception(e.getMessage());
	    } catch (NoSuchMethodException e) {
		logger.error("CSVExtractService doService" + e.getMessage());
		throw new Exception(e.getMessage());
	    } catch (InvocationTargetException e) {
		// Reflection wraps whatever the adaptor throws, so the cause is unwrapped to log and
		// rethrow the adaptor's own error.
		Throwable cause = e.getCause() != null ? e.getCause() : e;
		logger.error("CSVExtractService doService" + cause.getMessage(), cause);
		throw new Exception(cause.getMessage(), cause);
	    }
	} catch (Exception e) {
	    // Every failure above, including those already rethrown, is caught here again, logged a
	    // second time and wrapped once more with the original kept as the cause.
	    logger.error("CSVExtractService doService" + e.getMessage());
	    throw new Exception(e.getMessage(), e);
	}
	return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    @Override
    public ServiceArgument getArgumentInstance() {
	return new Argument();
    }

    /**
     *
     * @see {@link Argument#workFlowList}
     */
    public class Argument implements ServiceArgument {

	private static final long serialVersionUID = 1L;

	/**
	 * List of Workflow objects
	 */
	public List<IAgentObject> workFlowList = new ArrayList<IAgentObject>();

    }

}
