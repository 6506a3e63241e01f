package com.weltavex.bedplate.handler;

/**
 * License handler whose flag decides whether the component container may start.
 */
public class TrustfulLicenseHandler implements LicenseHandler {

	/**
	 * Read by RSPStarterInit before the container is set up; while false the start is refused.
	 */
	public static boolean licenseValidateFlag = false;
}
