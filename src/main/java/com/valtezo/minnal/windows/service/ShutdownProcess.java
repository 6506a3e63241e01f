package com.valtezo.minnal.windows.service;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.admin.service.ShutdownRSPService;
import com.weltavex.core.helper.RSPRemoteHelper;

public class ShutdownProcess {
	/**
	 * <p>
	 * Arguments: host port
	 * </p> <p>
	 * Will execute {@link ShutdownRSPService} on the given remote host, authenticated as the user
	 * that the system properties rsp.shutdown.username and rsp.shutdown.password name (admin/admin
	 * when unset)
	 * </p>
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		try {
			if(args.length < 2) { 
			    System.err.println("Hostname and port number are missing.");
			    return;
			}
			String username = System.getProperty("rsp.shutdown.username", "admin");
			String password = System.getProperty("rsp.shutdown.password", "admin");
			final String host = args[0];
			System.out.println("host--> "+host);
			final int port = Integer.parseInt(args[1]);
			System.out.println("port--> "+port);
			Certificate certificate = RSPRemoteHelper.getClientHandler(host,
					port).authenticate(username, password);
			ShutdownRSPService serviceDestroy = new ShutdownRSPService();
			RSPRemoteHelper.doService(serviceDestroy,
					serviceDestroy.getArgumentInstance(), host, port,
					certificate);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
