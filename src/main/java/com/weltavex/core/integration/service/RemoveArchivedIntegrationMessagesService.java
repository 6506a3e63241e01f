/*
 * Deletes one archived integration message, picked by id, from the archivator of the integration
 * handler, using the inbound or the outbound store as a flag says. Callers get an Argument from
 * getArgumentInstance, fill it in and pass it to doService.
 */
package com.weltavex.core.integration.service;

import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.integration.IntegrationHelper;
import com.weltavex.core.integration.archive.IntegrationMessageArchivator;

public class RemoveArchivedIntegrationMessagesService extends AbstractService {

	private static final long serialVersionUID = 1L;

	public ServiceResult doService(ServiceArgument argument) throws Exception {
		// Any other ServiceArgument type fails here with a ClassCastException.
		Argument removeArgument = (Argument) argument;
		IntegrationMessageArchivator archive = IntegrationHelper.getIntegrationHandler(true).getArchivator();
		if(removeArgument.isInbound) {
			archive.removeInboundMessage(removeArgument.messageId);
		} else {
			archive.removeOutboundMessage(removeArgument.messageId);
		}
		return new SimpleServiceResult();
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	public class Argument implements ServiceArgument {

		private static final long serialVersionUID = 1L;

		public String messageId;
		/**
		 * Left unset, the outbound store is used.
		 */
		public boolean isInbound=false;

	}

}
