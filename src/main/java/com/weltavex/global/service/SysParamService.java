package com.weltavex.global.service;

/**
 * System parameters of the hosting application, provided by it as the Spring bean
 * "sysParamService" (see AppConfig).
 */
public interface SysParamService {

	/**
	 * The value of the system parameter with the given name, or null if it is not set.
	 */
	String getSysParamNameByName(String name);
}
