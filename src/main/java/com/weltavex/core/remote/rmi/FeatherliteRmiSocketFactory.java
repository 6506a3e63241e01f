/*
 * Supplies RMI with client and server sockets, binding every server socket to one local address
 * resolved from a host name given at construction. Client sockets connect to whatever host and
 * port RMI passes in.
 */
package com.weltavex.core.remote.rmi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.server.RMISocketFactory;

import org.apache.log4j.Logger;

public class FeatherliteRmiSocketFactory extends RMISocketFactory
{
	// Log4j
	private static final Logger	logger	= Logger.getLogger(FeatherliteRmiSocketFactory.class);

	/**
	 * Resolved once in the constructor; hostAddress is the textual form and is used only in log
	 * output.
	 */
	private InetAddress	inetAddress;
	private String		hostAddress;

	public FeatherliteRmiSocketFactory(final String h) throws UnknownHostException
	{
		// An unresolvable name throws UnknownHostException, so no factory is created without an
		// address.
		inetAddress = InetAddress.getByName(h);
		hostAddress = inetAddress.getHostAddress();
	}

	/*
	 * (non-Javadoc)
	 * @see java.rmi.server.RMISocketFactory#createSocket(java.lang.String, int)
	 */
	@Override
	public Socket createSocket(final String host, final int port) throws IOException
	{
		if (logger.isDebugEnabled())
		{
			logger.info("Creating Socket to host " + host + ":" + port);
		}
		return new Socket(host, port);
	}

	/*
	 * (non-Javadoc)
	 * @see java.rmi.server.RMISocketFactory#createServerSocket(int)
	 */
	@Override
	public ServerSocket createServerSocket(final int port) throws IOException
	{
		try
		{
			// A NullPointerException during logging is caught and the message goes to standard
			// error instead, so a logging failure never stops the server socket from being
			// created.
			logger.info("Creating ServerSocket on port " + hostAddress + ":" + port);
		}
		catch (final NullPointerException e)
		{
			System.err.println("Exception while logging: " + e.getLocalizedMessage());
			System.err.println("FeatherliteRmiSocketFactory.createServerSocket() log4j: Creating ServerSocket on port "
					+ hostAddress + ":" + port);
		}

		// backlog of 50 pending connections, bound to the configured address
		return new ServerSocket(port,
				50,
				inetAddress);
	}
}
