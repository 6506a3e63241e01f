package com.weltavex.core.communication.endpoint;

import com.weltavex.core.communication.RSPConnection;
import com.weltavex.core.communication.RSPConnectionComponent;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.i18n.ConnectionException;
import com.weltavex.core.communication.i18n.ConnectionMessages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The BidirectionalSocketEndpoint is a endpoint for a RSPConnection, which
 * connects to a remote socket and reads from and writes to it.
 */
public abstract class BidirectionalSocketEndpoint implements RSPConnectionComponent, Runnable {

	protected static final Logger logger = Logger
			.getLogger(BidirectionalSocketEndpoint.class);

	/**
	 * The thread which connects the socket and reads from it.
	 */
	protected Thread serverThread;

	/**
	 * A flag which indicates, if this endpoint is connected.
	 */
	protected volatile boolean connected = false;

	/**
	 * A flag which indicates, if this endpoint needs to be closed.
	 */
	protected volatile boolean closed = true;

	/**
	 * The time of the last connect attempt, needed for the retry.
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
	 * The time in milliseconds for a connect retry.
	 */
	protected long retry;

	/**
	 * This boolean defines, if the connected input socket should be cleared by
	 * reading and discarding all data, which is already in the input buffer of
	 * this socket.
	 */
	protected boolean clearOnConnect;

	/**
	 * The IP-Address or DNS name of the remote input socket.
	 */
	protected String remoteInputAddressS;

	/**
	 * The IP-Port of the remote input socket.
	 */
	protected int remoteInputPort;

	/**
	 * The optional IP-Address or DNS name of the output socket used for the
	 * connection.
	 */
	protected String localOutputAddressS;

	/**
	 * The optional IP-Port of the output socket used for the connection.
	 */
	protected int localOutputPort;

	/**
	 * The IP-Address of the remote input socket.
	 */
	protected InetAddress remoteInputAddress;

	/**
	 * The IP-Address of the output socket used for the connection.
	 */
	protected InetAddress localOutputAddress;

	/**
	 * The socket used for the connection.
	 */
	protected Socket outputSocket;

	/**
	 * The DataOutputStream for the socket.
	 */
	protected DataOutputStream outputStream;

	/**
	 * The DataInputStream for the socket.
	 */
	protected DataInputStream inputStream;

	/**
	 * The configured RSPConnection instance referred by this endpoint.
	 */
	protected RSPConnection connection;

	/**
	 * Checks, if the connection is open and usable.
	 * 
	 * @return true, if the connection is open, otherwise false.
	 */
	protected boolean checkConnection() {
		// All flags and socket states must indicate an open, connected socket in both directions.
		// The null check comes before any call on the socket.
		return !(closed || !connected || outputSocket == null
				|| outputSocket.isClosed() || !outputSocket.isBound()
				|| !outputSocket.isConnected()
				|| outputSocket.isInputShutdown() || outputSocket
				.isOutputShutdown());
	}

	/**
	 * Opens the socket or tries to reconnect it, until the 'closed' variable is
	 * set to true;
	 */
	protected void openConnection() {
		RSPConnectionState state = connection.getState();
		// Opening is refused while the connection reports one of these states; the thrown error
		// names CONNECTING as the state that was asked for.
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

				// Attempts are throttled to one per 'retry' ms. For example, with retry 5000 and
				// the last attempt 1200 ms ago, the thread waits 3800 ms. Before the first attempt
				// lastConnect is 0, so there is no wait.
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

				// check, if connection has been closed in the mean time
				if (closed) {
					logger.error("The connection has been closed and can not be connected");
					closeConnection();
					connection.notifyStateChange(
							RSPConnectionState.DISCONNECTED, null);
					return;
				}
				// The time is taken before the socket is created, so failed attempts also count
				// toward the retry interval.
				lastConnect = System.currentTimeMillis();

				// The socket is bound locally only if a local address was configured. Otherwise
				// the system chooses the local address and port.
				if (localOutputAddress != null) {
					logger.info("Opening connection to "
							+ remoteInputAddress.getHostAddress() + ":"
							+ remoteInputPort + " from "
							+ localOutputAddress.getHostAddress() + ":"
							+ localOutputPort + "...");
					outputSocket = new Socket(remoteInputAddress,
							remoteInputPort, localOutputAddress,
							localOutputPort);
				} else {
					logger.info("Opening connection to "
							+ remoteInputAddress.getHostAddress() + ":"
							+ remoteInputPort + "...");
					outputSocket = new Socket(remoteInputAddress,
							remoteInputPort);
				}

				logger.info("BufferSize (send/read): "
						+ outputSocket.getSendBufferSize() + " / "
						+ outputSocket.getReceiveBufferSize() + " SoLinger: "
						+ outputSocket.getSoLinger() + " TcpNoDelay: "
						+ outputSocket.getTcpNoDelay());

				// Set Timeout
				if (useTimeout) {
					// A read that blocks longer than 'timeout' ms raises SocketTimeoutException. A
					// value of 0 means reads wait indefinitely.
					outputSocket.setSoTimeout(timeout);
				}

				outputStream = new DataOutputStream(
						outputSocket.getOutputStream());
				inputStream = new DataInputStream(outputSocket.getInputStream());

				// available() counts only bytes already buffered, and skip() may skip fewer than
				// that.
				if (clearOnConnect) {
					int i = inputStream.available();
					logger.info("clearOnConnect: skipping " + i + " bytes.");
					inputStream.skip(i);
				}
				logger.info("Connected "
						+ connection.getId()
						+ ": "
						+ remoteInputAddressS
						+ ":"
						+ remoteInputPort
						+ " with local side "
						+ outputSocket.getLocalAddress().getHostAddress()
						+ ":" + outputSocket.getLocalPort());

				connection.notifyStateChange(RSPConnectionState.CONNECTED,
						RSPConnectionState.CONNECTED.toString());
				// Setting 'connected' ends the retry loop.
				connected = true;
				connection.updateUri();
			} catch (InterruptedException ex) {
				logger.info("Interrupted!");
				closed = true;
				connection.notifyStateChange(RSPConnectionState.DISCONNECTED,
						null);
			} catch (Exception e) {
				logger.error("Error while connecting to "
						+ remoteInputAddressS + ":" + remoteInputPort);
				logger.error(e, e);
				if (!connected) {
					closeConnection();
				}
				connection.notifyStateChange(RSPConnectionState.BROKEN,
						e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Closes sockets and streams of this endpoint instance.
	 */
	protected void closeConnection() {
		// Streams are closed before the socket. Each field is nulled in 'finally', so a failed
		// close still leaves the endpoint reusable. BROKEN is reported even when nothing was open.
		connected = false;
		connection.notifyStateChange(RSPConnectionState.BROKEN, null);
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
				logger.error("Error closing OutputStream: "
						+ e.getLocalizedMessage());
			} finally {
				outputStream = null;
			}
		}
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
		if (outputSocket != null) {
			try {
				outputSocket.close();
			} catch (IOException e) {
				logger.error("Error closing OutputSocket: "
						+ e.getLocalizedMessage());
			} finally {
				outputSocket = null;
			}

			logger.info("Socket closed for outbound connection "
					+ connection.getName() + " at remote input address "
					+ remoteInputAddressS + ":" + remoteInputPort);
		}
	}

	// Endpoint methods

	/**
	 * Configures this endpoint instance with the passed RSPConnection instance.
	 * 
	 */
	@Override
	public void configure(final RSPConnection connection) {
		// Reconfiguration is ignored once the passed connection has moved past INITIALIZED.
		if (this.connection != null) {
			if (connection.getState().compareTo(
					RSPConnectionState.INITIALIZED) > 0) {
				logger.warn("Bidirectional connection "
						+ connection.getName() + " already configured.");
				return;
			}
		}

		this.connection = connection;

		Map<String, String> parameters = connection.getParameters();

		remoteInputAddressS = parameters.get("remoteInputAddress");
		String remoteInputPortS = parameters.get("remoteInputPort");

		localOutputAddressS = parameters.get("localOutputAddress");
		String localOutputPortS = parameters.get("localOutputPort");

		try {
			// A missing parameter (null) resolves to the loopback address.
			remoteInputAddress = InetAddress.getByName(remoteInputAddressS);
		} catch (UnknownHostException e) {
			throw ConnectionMessages.throwInvalidParameter(
					BidirectionalSocketEndpoint.class,
					"remoteInputAddress",
					remoteInputAddressS);
		}

		try {
			// A missing port gives NumberFormatException and is reported as an invalid parameter.
			remoteInputPort = Integer.parseInt(remoteInputPortS);
		} catch (NumberFormatException e) {
			throw ConnectionMessages.throwInvalidParameter(
					BidirectionalSocketEndpoint.class,
					"remoteInputPort",
					remoteInputPortS);
		}

		// localOutputPort is parsed only when a local address is given. Without one, the socket is
		// not bound locally.
		if (localOutputAddressS == null || localOutputAddressS.length() == 0) {
			logger.warn("No localOutputAddress set. Using localhost");
		} else {
			try {
				localOutputAddress = InetAddress
						.getByName(localOutputAddressS);
			} catch (UnknownHostException e) {
				throw new ConnectionException("The host name '"
						+ localOutputAddressS
						+ "' can not be evaluated to an internet address",
						"rsp.connection.socket.unknownhost", "hostname",
						localOutputAddressS, e);
			}

			try {
				localOutputPort = Integer.parseInt(localOutputPortS);
			} catch (NumberFormatException e) {
				throw ConnectionMessages.throwInvalidParameter(
						BidirectionalSocketEndpoint.class,
						"localOutputPort",
						localOutputPortS);
			}
		}

		String retryS = parameters.get("retry");
		if (retryS == null || retryS.length() == 0) {
			ConnectionMessages.warnUnsetParameter(
					BidirectionalSocketEndpoint.class,
					"retry",
					String.valueOf(SocketEndpointConstants.RETRY));
			retry = SocketEndpointConstants.RETRY;
		} else {
			try {
				retry = Long.parseLong(retryS);
			} catch (NumberFormatException e) {
				throw ConnectionMessages.throwInvalidParameter(
						BidirectionalSocketEndpoint.class,
						"retry", retryS);
			}
		}

		String useTimeoutS = parameters.get("useTimeout");
		if (useTimeoutS == null || useTimeoutS.length() == 0) {
			ConnectionMessages.warnUnsetParameter(
					BidirectionalSocketEndpoint.class,
					"useTimeout",
					String.valueOf(SocketEndpointConstants.USE_TIMEOUT));
			useTimeout = SocketEndpointConstants.USE_TIMEOUT;
		} else {
			// Any value other than "true", ignoring case, yields false.
			useTimeout = Boolean.parseBoolean(useTimeoutS);
		}

		// 'timeout' is read only when timeouts are enabled.
		if (useTimeout) {
			String timeoutS = parameters.get("timeout");
			if (timeoutS == null || timeoutS.length() == 0) {
				ConnectionMessages.warnUnsetParameter(
						BidirectionalSocketEndpoint.class,
						"timeout",
						String.valueOf(SocketEndpointConstants.TIMEOUT));
				timeout = SocketEndpointConstants.TIMEOUT;
			} else {
				try {
					timeout = Integer.parseInt(timeoutS);
				} catch (NumberFormatException e) {
					throw ConnectionMessages.throwInvalidParameter(
							BidirectionalSocketEndpoint.class,
							"timeout", timeoutS);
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
	 * This method returns the local address of the endpoint.
	 * 
	 * @return The local address of the endpoint.
	 */
	public String getLocalUri() {
		if (outputSocket != null) {
			InetAddress addr = outputSocket.getLocalAddress();
			return addr.getHostAddress() + ":" + outputSocket.getLocalPort();
		} else if (localOutputAddress != null) {
			return localOutputAddress.getHostAddress() + ":"
					+ localOutputPort;
		} else {
			return "0.0.0.0:0";
		}
	}

	/**
	 * This method returns the remote address, to which the endpoint is
	 * connected or it will connect after initializing/enabling.
	 * 
	 * @return The remote address of the endpoint.
	 */
	public String getRemoteUri() {
		// Before resolution succeeds, the raw configured host string is returned.
		if (outputSocket != null) {
			InetAddress addr = outputSocket.getInetAddress();
			return addr.getHostAddress() + ":" + outputSocket.getPort();
		} else if (remoteInputAddress != null) {
			return remoteInputAddress.getHostAddress() + ":" + remoteInputPort;
		} else {
			return remoteInputAddressS + ":" + remoteInputPort;
		}
	}

	/**
	 * This method enables the RSPConnectionEndpoint instance with the
	 * configured parameters.<br>
	 * The method starts the thread which connects the socket and reads from
	 * it. This methods sets the 'closed' flag to false.
	 */
	@Override
	public void start() {
		// start() does nothing while a thread exists. stop() clears the thread so the endpoint can
		// be started again.
		if (serverThread != null) {
			logger.warn("Bidirectional connection "
					+ connection.getName() + " already started.");
			return;
		}
		logger.info("Enabling bidirectional connection "
				+ connection.getName() + "...");

		closed = false;

		serverThread = new Thread(this, connection.getId() + "_BiDiSocket");
		serverThread.start();
	}

	/**
	 * This method interrupts the server thread, if there is one, closes the
	 * socket an sets the 'closed' flag to true.
	 */
	@Override
	public void stop() {
		// 'closed' is set before the interrupt so that the thread sees it when it wakes. join
		// waits at most 2000 ms, and the code below runs even if the thread is still alive.
		closed = true;
		if (serverThread != null) {
			try {
				serverThread.interrupt();
				Socket socket = outputSocket;
				if (socket != null) {
					socket.close();
				}
				serverThread.join(2000);
			} catch (Exception e) {
				logger.error("Exception while interrupting server thread: "
						+ e.getLocalizedMessage());
			}
		}

		serverThread = null;
		// Closing the socket makes a read blocked in readPackage fail, which ends the thread's
		// inner loop.
		closeConnection();
		connection.notifyStateChange(RSPConnectionState.DISCONNECTED,
				RSPConnectionState.DISCONNECTED.toString());
		logger.info("Disabled bidirectional connection "
				+ connection.getName() + ".");
	}

	// Runnable methods

	/**
	 * This method is the ServerThread of the endpoint, which reads the bytes
	 * from the socket.
	 */
	@Override
	public void run() {
		// Each pass connects, reads until checkConnection fails, and then closes everything before
		// the next attempt.
		while (!closed) {
			try {
				openConnection();
				// readPackage is called repeatedly while the socket stays usable. Any exception it
				// throws leaves this loop.
				while (checkConnection()) {
					readPackage();
				}

			} catch (Exception e) {
				// An exception raised after 'closed' was set comes from stop() tearing down the
				// socket, so it is only logged as a warning.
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

		logger.warn("Bidirectional Connection " + connection.getId()
				+ " is not running anymore!");
		connection.notifyStateChange(RSPConnectionState.DISCONNECTED, null);
	}

	protected abstract void readPackage() throws Exception;

	public abstract void writePackage(byte[] data) throws Exception;
}
