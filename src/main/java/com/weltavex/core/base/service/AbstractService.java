package com.weltavex.core.base.service;

import org.apache.log4j.Logger;

/**
 * Base implementation of the Service interface.
 * 
 *
 */
public abstract  class AbstractService implements Service {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The logger is static and bound to AbstractService, so every subclass that logs through it
	 * reports under this class name rather than its own.
	 */
	protected static Logger logger=Logger.getLogger(AbstractService.class);
	
	
	
	@Override
	public abstract ServiceResult doService(ServiceArgument arg) throws Exception;
	@Override
	public abstract ServiceArgument getArgumentInstance();
	/* (non-Javadoc)
	 * @see com.weltavex.core.base.service.Service#getPrivilegeName()
	 */
	@Override
	public String getPrivilegeName() {
		// Every subclass shares this privilege name, because it is the Service interface name and
		// not the concrete class.
		return Service.class.getName();
	}
	/* (non-Javadoc)
	 * @see com.weltavex.core.base.service.Service#getPrivilegeValue()
	 */
	@Override
	public Object getPrivilegeValue(){
		// This is the runtime class name, so each concrete service has its own privilege value,
		// for example "com.weltavex.core.base.service.AddScriptService".
		return this.getClass().getName();
	}
	
	
}
