/*
 * Liveness probe: doService ignores its argument, logs a debug line and reports success, and
 * getArgumentInstance returns null because no argument is read.
 */
package com.weltavex.core.base.service;

public class AliveCheckService extends AbstractService {

    @Override
    public ServiceResult doService(ServiceArgument arg) throws Exception {
	logger.debug("Server is alive");
	return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    private static final long serialVersionUID = 1L;

    @Override
    public ServiceArgument getArgumentInstance() {
	return null;
    }

}
