/*
 * Runs a Service with its ServiceArgument and returns a ServiceResult; one overload takes a
 * Certificate, the other does not.
 */
package com.weltavex.core.base.handler;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;

public interface ServiceHandler {
	public ServiceResult doService(Service service, ServiceArgument args);

	public ServiceResult doService(Service service, ServiceArgument args, Certificate certificate);
}
