package com.weltavex.core.base.service;

import ch.eitchnet.privilege.model.Certificate;

/**
 * This class is a thread local of the current privilege Certificate
 * 
 */
public class CertificateThreadLocal {

	/**
	 * Holds one certificate per thread. get returns null on a thread that never called set.
	 */
	private static ThreadLocal<Certificate> tLocal = new ThreadLocal<>();

	/**
	 * Set
	 * 
	 * @param cert
	 */
	public static void set(Certificate cert) {
		tLocal.set(cert);
	}

	/**
	 * Get
	 * 
	 * @return cert
	 */
	public static Certificate get() {
		return tLocal.get();
	}
}
