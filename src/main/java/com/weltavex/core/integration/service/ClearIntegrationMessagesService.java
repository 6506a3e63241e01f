package com.weltavex.core.integration.service;

import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;
import com.weltavex.core.integration.IntegrationHelper;
import com.weltavex.core.integration.archive.IntegrationMessageArchivator;

/**
 * Service for clearing integration msgs stored in the archive of the
 * integration handler.
 */
public class ClearIntegrationMessagesService extends AbstractService {
	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.weltavex.core.base.service.AbstractService#doService(com.weltavex.core.base.service
	 * .ServiceArgument)
	 */
	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		// Requires an argument obtained from getArgumentInstance; any other ServiceArgument fails
		// this cast with ClassCastException.
		Argument argument = (Argument) arg;
		IntegrationMessageArchivator archiv = IntegrationHelper
				.getIntegrationHandler(true).getArchivator();
		// The two flags are independent. With both left false, nothing is cleared and a plain
		// result is still returned.
		if (argument.clearInbound) {
			archiv.clearInboundMessages();
		}
		if (argument.clearOutbound) {
			archiv.clearOutboundMessages();
		}
		return new SimpleServiceResult();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.weltavex.core.base.service.AbstractService#getArgumentInstance()
	 */
	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}

	/**
	 * Simple implementation of the service argument to this
	 * <code>ClearIntegrationMessagesService</code>. For further information on
	 * the parameters see {@link IntegrationMessageArchivator}.
	 * 
	 */
	public class Argument implements ServiceArgument {
		/**
		 * Argument is an inner, non-static class, so it can only be created through a service
		 * instance, as getArgumentInstance does.
		 */
		private static final long serialVersionUID = 1L;

		public boolean clearInbound = false;

		public boolean clearOutbound = false;
	}

}
