/*
 * Exports every order in the order map by handing the orders as body elements to the integration
 * handler. Alongside the list it passes a pair of service names and a pair of transfer connection
 * names. It also passes this instance as the IOService, and the handler calls processDone on it.
 * processDone logs whether the resulting message state was SUCCESSFUL. register, unregister and
 * notify do nothing, so the service has no inbound role.
 */
package com.weltavex.core.integration.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.communication.base.RSPCommunicationMessageState;
import com.weltavex.core.integration.IntegrationHelper;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Simple order map export IO service.
 */
public class ExportOrderIOService extends AbstractService implements IOService {
	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.integration.service.IOService#register()
	 */
	@Override
	public void register() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.integration.service.IOService#unregister()
	 */
	@Override
	public void unregister() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.integration.service.IOService#notify(com.weltavex.core.integration
	 * .model.IntegrationMessage)
	 */
	@Override
	public void notify(IntegrationMessage msg) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.integration.service.IOService#processDone()
	 */
	@Override
	public void processDone(String from, IntegrationMessage msg) {
		// process done...
		if (msg.getIntegrationMessageState().equals(
				RSPCommunicationMessageState.SUCCESSFUL)) {
			// Only the SUCCESSFUL state counts as success; every other state takes the error
			// branch.
			logger
					.info("Yay, the OrderMap should be exported to a file as is configured");
		} else {
			logger
					.error("Darn, something went wrong while exporting the OrderMap to the configured file");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.base.service.AbstractService#doService(com.weltavex.core.base
	 * .service.ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
		List<IAgentObject> orderBodyElementsLst = new ArrayList<IAgentObject>();
		// The map's key set is cast to Set<String>, and list order follows that set's iteration
		// order.
		for (String orderId : (Set<String>) orderMap.keySet()) {
			// Every entry is cast to Order, so an entry of another type would throw a
			// ClassCastException and abort the export.
			Order order = (Order) orderMap.getEntryBy(orderId);
			orderBodyElementsLst.add(order);
		}
		// Passing this lets the handler report the outcome back through processDone.
		IntegrationHelper.getIntegrationHandler(true).process(
				"ExportOrderIOService", "FileOutboundTransfer",
				"ImportOrderIOService", "FileInboundTransfer", this,
				orderBodyElementsLst);
		// SUCCESS is returned once process returns and does not depend on the message state that
		// processDone examines.
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.base.service.AbstractService#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		// The argument carries no fields, and doService never reads it.
		return new Argument();
	}

	/**
	 * Implementation of the service argument.
	 * 
	 */
	public class Argument implements ServiceArgument {
		private static final long serialVersionUID = 1L;
	}

}
