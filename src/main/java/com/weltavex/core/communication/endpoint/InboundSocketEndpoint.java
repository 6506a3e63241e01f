package com.weltavex.core.communication.endpoint;

import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.RSPConnectionComponent;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.i18n.ConnectionException;
import com.weltavex.core.communication.i18n.ConnectionMessages;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>
 * The InboundSocketEndpoint is an endpoint for a RSPConnection, which listens
 * on the local port given by the parameter <tt>localInputPort</tt>, accepts
 * one remote connection at a time and reads from it.
 * </p>
 * <p>
 * If the optional parameter <tt>localInputAddress</tt> is set, the endpoint
 * listens on that address only, otherwise on all local addresses.
 * </p>
 * <p>
 * The parameter <tt>retry</tt> controls the minimum interval between two
 * attempts to listen. The parameters <tt>useTimeout</tt> and <tt>timeout</tt>
 * control whether a read timeout is applied to the accepted socket and its
 * value, <tt>clearOnConnect</tt> whether data already waiting on it is
 * discarded.
 * </p>
 */
public abstract class InboundSocketEndpoint implements RSPConnectionComponent, Runnable {

	protected static final Logger logger = Logger
			.getLogger(InboundSocketEndpoint.class);

	/**
	 * The thread which accepts the connections and reads from them.
	 */
	protected Thread serverThread;

	/**
	 * A flag which indicates, if a remote side is connected.
	 */
	protected volatile boolean connected = false;

	/**
	 * A flag which indicates, if this endpoint needs to be closed.
	 */
	protected volatile boolean closed = true;

	/**
	 * The time of the last attempt to listen, needed for the retry.
	 */
	protected long lastConnect;

	/**
	 * Defines, if the timeout of the socket should be used.
	 */
	protected boolean useTimeout;

	/**
	 * The timeout in milliseconds, which will be used for the socket.
	 */
	protected int timeout;

	/**
	 * The time in milliseconds for a retry.
	 */
	protected long retry;

	/**
	 * This boolean defines, if the accepted socket should be cleared by
	 * reading and discarding all data, which is already in its input buffer.
	 */
	protected boolean clearOnConnect;

	/**
	 * The optional IP-Address or DNS name to listen on.
	 */
	protected String localInputAddressS;

	/**
	 * The IP-Port to listen on.
	 */
	protected int localInputPort;

	/**
	 * The IP-Address to listen on, null for all local addresses.
	 */
	protected InetAddress localInputAddress;

	/**
	 * The socket listening for connections.
	 */
	protected ServerSocket serverSocket;

	/**
	 * The accepted socket.
	 */
	protected Socket inputSocket;

	/**
	 * The DataInputStream of the accepted socket.
	 */
	protected DataInputStream inputStream;

	/**
	 * The configured RSPConnection instance referred by this endpoint.
	 */
	protected RSPConnection connection;

	/**
	 * Checks, if the accepted connection is open and usable.
	 * 
	 * @return true, if the connection is open, otherwise false.
	 */
	protected boolean checkConnection() {
		return !(closed || !connected || inputSocket == null
				|| inputSocket.isClosed() || !inputSocket.isConnected()
				|| inputSocket.isInputShutdown());
	}

	/**
	 * Listens on the local port and waits for a remote connection, until one is
	 * accepted or the 'closed' variable is set to true.
	 */
	protected void openConnection() {
		RSPConnectionState state = connection.getState();
		if (state == RSPConnectionState.CREATED
				|| state == RSPConnectionState.CONNECTING
				|| state == RSPConnectionState.WAITING
				|| state == RSPConnectionState.DISCONNECTED) {
			ConnectionMessages.throwIllegalConnectionState(state,
					RSPConnectionState.CONNECTING);
		}

		// ensure that everything has been be cleaned before connecting
		closeConnection();

		while (!connected && !closed) {
			try {
				connection.notifyStateChange(RSPConnectionState.CONNECTING,
						RSPConnectionState.CONNECTING.toString());

				if (serverSocket == null) {
					long t = System.currentTimeMillis() - lastConnect;
					if (t < retry) {
						t = retry - t;
						logger.info("Waiting: " + t + "ms");
						connection.notifyStateChange(RSPConnectionState.WAITING,
								RSPConnectionState.WAITING.toString());
						Thread.sleep(t);
						connection.notifyStateChange(
								RSPConnectionState.CONNECTING,
								RSPConnectionState.CONNECTING.toString());
					}
					if (closed) {
						break;
					}
					lastConnect = System.currentTimeMillis();
					logger.info("Listening on " + getLocalUri() + "...");
					serverSocket = new ServerSocket(localInputPort, 0,
							localInputAddress);
				}

				inputSocket = serverSocket.accept();

				if (useTimeout) {
					inputSocket.setSoTimeout(timeout);
				}

				inputStream = new DataInputStream(inputSocket.getInputStream());

				if (clearOnConnect) {
					int i = inputStream.available();
					logger.info("clearOnConnect: skipping " + i + " bytes.");
					inputStream.skip(i);
				}
				logger.info("Connected " + connection.getId() + ": "
						+ getLocalUri() + " with remote side "
						+ inputSocket.getInetAddress().getHostAddress() + ":"
						+ inputSocket.getPort());

				connection.notifyStateChange(RSPConnectionState.CONNECTED,
						RSPConnectionState.CONNECTED.toString());
				connected = true;
				connection.updateUri();
			} catch (InterruptedException ex) {
				logger.info("Interrupted!");
				closed = true;
				connection.notifyStateChange(RSPConnectionState.DISCONNECTED,
						null);
			} catch (Exception e) {
				if (closed) {
					break;
				}
				logger.error("Error while listening on " + getLocalUri());
				logger.error(e, e);
				closeConnection();
				closeServerSocket();
				connection.notifyStateChange(RSPConnectionState.BROKEN,
						e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Closes the accepted socket and its stream; the endpoint keeps listening.
	 */
	protected void closeConnection() {
		connected = false;
		connection.notifyStateChange(RSPConnectionState.BROKEN, null);
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				logger.error("Error closing InputStream: "
						+ e.getLocalizedMessage());
			} finally {
				inputStream = null;
			}
		}
		if (inputSocket != null) {
			try {
				inputSocket.close();
			} catch (IOException e) {
				logger.error("Error closing InputSocket: "
						+ e.getLocalizedMessage());
			} finally {
				inputSocket = null;
			}

			logger.info("Socket closed for inbound connection "
					+ connection.getName() + " at local input address "
					+ getLocalUri());
		}
	}

	/**
	 * Closes the listening socket.
	 */
	protected void closeServerSocket() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				logger.error("Error closing ServerSocket: "
						+ e.getLocalizedMessage());
			} finally {
				serverSocket = null;
			}
		}
	}

	// Endpoint methods

	/**
	 * Configures this endpoint instance with the passed RSPConnection instance.
	 * 
	 */
	@Override
	public void configure(final RSPConnection connection) {
		if (this.connection != null
				&& connection.getState().compareTo(
						RSPConnectionState.INITIALIZED) > 0) {
			logger.warn("Inbound connection " + connection.getName()
					+ " already configured.");
			return;
		}

		this.connection = connection;

		Map<String, String> parameters = connection.getParameters();

		localInputAddressS = parameters.get("localInputAddress");
		String localInputPortS = parameters.get("localInputPort");

		if (localInputAddressS == null || localInputAddressS.length() == 0) {
			logger.warn("No localInputAddress set. Listening on all local addresses");
		} else {
			try {
				localInputAddress = InetAddress.getByName(localInputAddressS);
			} catch (UnknownHostException e) {
				throw new ConnectionException("The host name '"
						+ localInputAddressS
						+ "' can not be evaluated to an internet address",
						"rsp.connection.socket.unknownhost", "hostname",
						localInputAddressS, e);
			}
		}

		try {
			localInputPort = Integer.parseInt(localInputPortS);
		} catch (NumberFormatException e) {
			throw ConnectionMessages.throwInvalidParameter(
					InboundSocketEndpoint.class, "localInputPort",
					localInputPortS);
		}

		String retryS = parameters.get("retry");
		if (retryS == null || retryS.length() == 0) {
			ConnectionMessages.warnUnsetParameter(InboundSocketEndpoint.class,
					"retry", String.valueOf(SocketEndpointConstants.RETRY));
			retry = SocketEndpointConstants.RETRY;
		} else {
			try {
				retry = Long.parseLong(retryS);
			} catch (NumberFormatException e) {
				throw ConnectionMessages.throwInvalidParameter(
						InboundSocketEndpoint.class, "retry", retryS);
			}
		}

		String useTimeoutS = parameters.get("useTimeout");
		if (useTimeoutS == null || useTimeoutS.length() == 0) {
			ConnectionMessages.warnUnsetParameter(InboundSocketEndpoint.class,
					"useTimeout",
					String.valueOf(SocketEndpointConstants.USE_TIMEOUT));
			useTimeout = SocketEndpointConstants.USE_TIMEOUT;
		} else {
			useTimeout = Boolean.parseBoolean(useTimeoutS);
		}

		if (useTimeout) {
			String timeoutS = parameters.get("timeout");
			if (timeoutS == null || timeoutS.length() == 0) {
				ConnectionMessages.warnUnsetParameter(
						InboundSocketEndpoint.class, "timeout",
						String.valueOf(SocketEndpointConstants.TIMEOUT));
				timeout = SocketEndpointConstants.TIMEOUT;
			} else {
				try {
					timeout = Integer.parseInt(timeoutS);
				} catch (NumberFormatException e) {
					throw ConnectionMessages.throwInvalidParameter(
							InboundSocketEndpoint.class, "timeout", timeoutS);
				}
			}
		}

		String clearOnConnectS = parameters.get("clearOnConnect");
		if (clearOnConnectS == null || clearOnConnectS.length() == 0) {
			ConnectionMessages.warnUnsetParameter(InboundSocketEndpoint.class,
					"clearOnConnect",
					String.valueOf(SocketEndpointConstants.CLEAR_ON_CONNECT));
			clearOnConnect = SocketEndpointConstants.CLEAR_ON_CONNECT;
		} else {
			clearOnConnect = Boolean.parseBoolean(clearOnConnectS);
		}
	}

	/**
	 * This method returns the local address the endpoint listens on.
	 * 
	 * @return The local address of the endpoint.
	 */
	public String getLocalUri() {
		if (serverSocket != null) {
			return serverSocket.getInetAddress().getHostAddress() + ":"
					+ serverSocket.getLocalPort();
		} else if (localInputAddress != null) {
			return localInputAddress.getHostAddress() + ":" + localInputPort;
		} else {
			return "0.0.0.0:" + localInputPort;
		}
	}

	/**
	 * Starts the thread which accepts the connections and reads from them.
	 */
	@Override
	public void start() {
		if (serverThread != null) {
			logger.warn("Inbound connection " + connection.getName()
					+ " already started.");
			return;
		}
		logger.info("Enabling inbound connection " + connection.getName()
				+ "...");

		closed = false;
		connection.notifyStateChange(RSPConnectionState.INITIALIZED,
				RSPConnectionState.INITIALIZED.toString());

		serverThread = new Thread(this, connection.getId() + "_InboundSocket");
		serverThread.start();
	}

	/**
	 * Stops listening, closes the sockets and ends the server thread.
	 */
	@Override
	public void stop() {
		// Closing the listening socket ends a blocked accept in the server thread.
		closed = true;
		closeServerSocket();
		if (serverThread != null) {
			try {
				serverThread.interrupt();
				serverThread.join(2000);
			} catch (Exception e) {
				logger.error("Exception while interrupting server thread: "
						+ e.getLocalizedMessage());
			}
		}

		serverThread = null;
		closeConnection();
		connection.notifyStateChange(RSPConnectionState.DISCONNECTED,
				RSPConnectionState.DISCONNECTED.toString());
		logger.info("Disabled inbound connection " + connection.getName()
				+ ".");
	}

	// Runnable methods

	/**
	 * This method is the ServerThread of the endpoint, which accepts the
	 * connections and reads the packages from them.
	 */
	@Override
	public void run() {
		while (!closed) {
			try {
				openConnection();
				while (checkConnection()) {
					readPackage();
				}

			} catch (Exception e) {
				if (closed) {
					logger.warn("Socket has been closed!");
				} else {
					logger.error(e, e);
					connection.notifyStateChange(RSPConnectionState.BROKEN,
							e.getLocalizedMessage());
				}
			} finally {
				closeConnection();
			}
		}

		closeServerSocket();
		logger.warn("Inbound Connection " + connection.getId()
				+ " is not running anymore!");
		connection.notifyStateChange(RSPConnectionState.DISCONNECTED, null);
	}

	/**
	 * Reads one package from the accepted connection.
	 * 
	 * @throws Exception if there is an error
	 */
	protected abstract void readPackage() throws Exception;
}
