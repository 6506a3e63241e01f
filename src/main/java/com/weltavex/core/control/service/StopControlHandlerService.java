/*
 * Calls stopRSP on the control handler and reports success whatever the handler's state or the
 * result of stopRSP; the Argument carries no data.
 */
package com.weltavex.core.control.service;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;

/**
 * Stops the {@link com.weltavex.core.control.handler.ControlHandler}.
 * 
 */
public class StopControlHandlerService extends AbstractService
{
	private static final long serialVersionUID = 1L;

	@Override
	public Argument getArgumentInstance()
	{
		return new Argument();
	}

	public ServiceResult doService(ServiceArgument serviceArgument)
	{
		RSPContainerHelper.getControlHandler(true).stopRSP();
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	/**
	 * It declares no fields, so doService reads nothing from it.
	 */
	public class Argument implements ServiceArgument
	{
		private static final long serialVersionUID = 1L;
	}
}
