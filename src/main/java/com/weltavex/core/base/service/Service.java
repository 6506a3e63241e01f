/*
 * Contract for a serializable, restrictable operation: callers fetch a matching argument from
 * getArgumentInstance, fill it, then pass it to doService.
 */
package com.weltavex.core.base.service;

import ch.eitchnet.privilege.model.Restrictable;

import java.io.Serializable;

public	interface Service extends Serializable, Restrictable {
	public ServiceArgument	getArgumentInstance();
	public ServiceResult	doService(ServiceArgument argument) throws Exception;
}
