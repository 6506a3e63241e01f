/*
 * Declares one remote entry point that runs the given Service with its ServiceArgument under the
 * caller's Certificate and returns a ServiceResult.
 */
package com.weltavex.core.remote;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMIServiceHandler extends Remote
{

	public ServiceResult doService(Service service, ServiceArgument arg, Certificate certificate)
			throws RemoteException;
}
