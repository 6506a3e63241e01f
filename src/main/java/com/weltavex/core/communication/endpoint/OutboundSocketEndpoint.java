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
 * <p>
 * It allows creating TCP connections to the remote IP address and port
 * given by parameters <tt>remoteInputAddress</tt> and
 * <tt>remoteInputPort</tt>.
 * </p>
 * <p>
 * If the optional configuration parameters <tt>localOutputAddress</tt> and
 * <tt>localOutputPort</tt> are set, a socket will be created using those
 * values. Otherwise localhost and a random port will be used.
 * </p>
 * <p>
 * The parameter <tt>retry</tt> controls the minimum interval between two
 * connection attempts. The parameters <tt>useTimeout</tt> and
 * <tt>timeout</tt> control whether a socket timeout is applied and its value.
 * </p>
 */
public abstract class OutboundSocketEndpoint implements RSPConnectionComponent {

  /** Class logger */
  protected static final Logger logger = Logger
      .getLogger(OutboundSocketEndpoint.class);

  /** Signals if there is an actual connection */
  protected volatile boolean connected = false;
  /** Signals if the connection has been closed */
  protected volatile boolean closed = true;

  /** Guards the change between connected and closed */
  private final Object stateLock = new Object();

  /** Time of the last connection */
  protected long lastConnect;

  /** Signals whether to use the configured timeout or not */
  protected boolean useTimeout;
  /** Amount of time to wait until aborting a read/write in a connection */
  protected int timeout;
  /** Amount of time to wait before a retry */
  protected long retry;

  /** Remote input address String */
  protected String remoteInputAddressS;
  /** Remote input port */
  protected int remoteInputPort;

  /** Local output address String */
  protected String localOutputAddressS;
  /** Local output port */
  protected int localOutputPort;

  /** Remote input address */
  protected InetAddress remoteInputAddress;
  /** Local output address */
  protected InetAddress localOutputAddress;

  /** Socket used for writing */
  protected Socket outputSocket;

  /** DataOutputStream of the outputSocket */
  protected DataOutputStream outputStream;
  /** DataInputStream of the outputSocket */
  protected DataInputStream inputStream;

  /** RSP Connection */
  protected RSPConnection connection;

  /**
   * Constructs an outbound socket endpoint
   */
  public OutboundSocketEndpoint() {
    connected = false;
  }

  /**
   * Checks whether the connection is established with the input TCP end
   * 
   * @return true if the connection exists, false otherwise
   */
  protected boolean checkConnection() {
    // Both flags are checked first: stop() sets closed, and closeConnection() clears connected,
    // before the socket fields are touched. The socket checks only reflect local state, so a peer
    // that has gone away is not detected here.
    if (closed || !connected) {
      return false;
    }
    if (outputSocket == null) {
      return false;
    }
    // isConnected() stays true after a socket is closed, so isClosed() has to be checked on its
    // own.
    if (outputSocket.isClosed()) {
      return false;
    }
    if (!outputSocket.isBound()) {
      return false;
    }
    if (!outputSocket.isConnected()) {
      return false;
    }
    if (outputSocket.isInputShutdown()) {
      return false;
    }
    if (outputSocket.isOutputShutdown()) {
      return false;
    }
    return true;
  }

  /*
   * Keeps trying to connect, waiting at least the retry interval between two
   * attempts, until the connection is established or the endpoint is closed.
   */
  protected void openConnection() {

    // The listed states are passed to throwIllegalConnectionState. Any other state goes on to the
    // connect loop.
    switch (connection.getState()) {
    case CREATED:
    case CONNECTING:
    case WAITING:
    case DISCONNECTED:
      ConnectionMessages.throwIllegalConnectionState(
          connection.getState(), RSPConnectionState.CONNECTING);
    default:
    }

    // Any earlier socket and streams are released before a new attempt, and the connection is
    // reported BROKEN.
    closeConnection();
    while (!this.connected && !closed) {
      try {
        connection.notifyStateChange(RSPConnectionState.CONNECTING,
            RSPConnectionState.CONNECTING.toString());
        long now = System.currentTimeMillis();
        // With retry = 5000 and the last attempt 2000 ms ago, diff = 3000 and the thread sleeps
        // 2000 ms. If retry is zero or negative, there is never a wait.
        long diff = now - this.lastConnect;
        if (diff < this.retry) {
          long wait = this.retry - diff;
          logger.info("Waiting: " + wait + "ms");
          connection.notifyStateChange(RSPConnectionState.WAITING,
              RSPConnectionState.WAITING.toString());
          Thread.sleep(wait);
          connection.notifyStateChange(RSPConnectionState.CONNECTING,
              RSPConnectionState.CONNECTING.toString());
        }
        // closed is checked again because stop() may have been called during the sleep.
        if (!closed) {
          // The time is stored before the socket is created, so a failed attempt also counts
          // toward the retry interval of the next one.
          lastConnect = System.currentTimeMillis();
          if (localOutputAddress != null) {
            logger.info("Opening connection to "
                + this.remoteInputAddress.getHostAddress() + ":"
                + this.remoteInputPort + " from "
                + this.localOutputAddress.getHostAddress() + ":"
                + this.localOutputPort + "...");
            outputSocket = new Socket(this.remoteInputAddress,
                this.remoteInputPort, this.localOutputAddress,
                this.localOutputPort);
          } else {
            logger.info("Opening connection to "
                + this.remoteInputAddress.getHostAddress() + ":"
                + this.remoteInputPort + "...");
            outputSocket = new Socket(this.remoteInputAddress,
                this.remoteInputPort);
          }
          /*
           * Socket options
           */
          outputSocket.setSendBufferSize(1);
          // A linger of 0 makes close() reset the connection at once and drop unsent data.
          // TCP_NODELAY sends small writes without delay.
          outputSocket.setSoLinger(true, 0);
          outputSocket.setTcpNoDelay(true);

          if (useTimeout) {
            // setSoTimeout applies to reads on the input stream, in milliseconds. A value of 0
            // means reads wait without limit.
            outputSocket.setSoTimeout(timeout);
          }

          outputStream = new DataOutputStream(outputSocket.getOutputStream());
          inputStream = new DataInputStream(outputSocket.getInputStream());
          logger.info("Connected " + connection.getId() + ": "
              + remoteInputAddressS + ":" + remoteInputPort
              + " with local side "
              + outputSocket.getLocalAddress().getHostAddress() + ":"
              + outputSocket.getLocalPort());
          synchronized (stateLock) {
            if (closed) {
              closeConnection();
              connection.notifyStateChange(RSPConnectionState.DISCONNECTED, null);
              return;
            }
            connection.notifyStateChange(RSPConnectionState.CONNECTED,
                RSPConnectionState.CONNECTED.toString());
            // Setting connected ends the loop. It is set only after the streams exist and CONNECTED
            // has been reported.
            connected = true;
          }
          connection.updateUri();
        } else {
          logger.error("The connection has been closed and can not be connected");
          closeConnection();
          connection.notifyStateChange(RSPConnectionState.DISCONNECTED, null);
          return;
        }
      } catch (InterruptedException e) {
        logger.info("Interrupted!");
        // Marking the endpoint closed makes the loop exit after an interrupt instead of retrying.
        closed = true;
        connection.notifyStateChange(RSPConnectionState.DISCONNECTED, null);
      } catch (Exception e) {
        logger.error("Error while connecting to " + this.remoteInputAddressS
            + ":" + this.remoteInputPort);
        logger.error(e, e);
        if (!connected) {
          closeConnection();
        }
        connection.notifyStateChange(RSPConnectionState.BROKEN,
            e.getLocalizedMessage());
      }
    }
  }

  protected void closeConnection() {
    connected = false;
    // BROKEN is reported on every call, even when nothing was open.
    connection.notifyStateChange(RSPConnectionState.BROKEN, null);
    // Streams are closed before the socket. Each field is nulled in finally, so a failed close
    // still leaves it null.
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (IOException ioe) {
        logger.error("Error closing OutputStream: "
            + ioe.getLocalizedMessage());
      } finally {
        outputStream = null;
      }
    }
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (IOException ioe) {
        logger.error("Error closing InputStream: "
            + ioe.getLocalizedMessage());
      } finally {
        inputStream = null;
      }
    }
    if (outputSocket != null) {
      try {
        outputSocket.close();
      } catch (IOException ioe) {
        logger.error("Error closing OutputSocket: "
            + ioe.getLocalizedMessage());
      } finally {
        outputSocket = null;
      }
      logger.info("Socket closed for outbound connection "
          + connection.getName() + " at remote input address "
          + remoteInputAddressS + ":" + remoteInputPort);
    }
  }

  @Override
  public void configure(RSPConnection connection) {

    // Enum compareTo follows declaration order. A second call is ignored only when the given
    // connection's state is past INITIALIZED.
    if (this.connection != null
        && connection.getState().compareTo(
            RSPConnectionState.INITIALIZED) > 0) {
      logger.warn("Outbound connection " + connection.getName()
          + " already configured.");
      return;
    }

    this.connection = connection;

    String retryS;
    String useTimeoutS;
    String timeoutS;

    Map<String, String> parameters = connection.getParameters();

    /* remoteInputAddress: the remote server IP address or host name */
    remoteInputAddressS = parameters.get("remoteInputAddress");
    /* remoteInputPort: the remote server port */
    String remoteInputPortS = parameters.get("remoteInputPort");

    /* localOutputAddress: the local IP address or host name */
    localOutputAddressS = parameters.get("localOutputAddress");
    /* localOutputPort: the local port */
    String localOutputPortS = parameters.get("localOutputPort");

    try {
      // InetAddress.getByName resolves a missing address to the loopback address rather than
      // failing.
      remoteInputAddress = InetAddress.getByName(remoteInputAddressS);
    } catch (UnknownHostException uhe) {
      throw ConnectionMessages.throwInvalidParameter(
          OutboundSocketEndpoint.class, "remoteInputAddress",
          remoteInputAddressS);
    }
    try {
      // A missing port reaches parseInt as null and ends up as an invalid-parameter error.
      remoteInputPort = Integer.parseInt(remoteInputPortS);
    } catch (NumberFormatException nfe) {
      throw ConnectionMessages.throwInvalidParameter(
          OutboundSocketEndpoint.class, "remoteInputPort",
          remoteInputPortS);
    }

    // The local port is parsed only when a local address is given. Otherwise localOutputAddress
    // stays null and the socket chooses its own local address and port.
    if (localOutputAddressS != null && localOutputAddressS.length() != 0) {
      try {
        localOutputAddress = InetAddress.getByName(localOutputAddressS);
      } catch (UnknownHostException e) {
        throw new ConnectionException(
            "The host name '"
                + localOutputAddressS
                + "' can not be evaluated to an internet address",
            "rsp.connection.socket.unknownhost", "hostname",
            localOutputAddressS, e);
      }

      try {
        localOutputPort = Integer.parseInt(localOutputPortS);
      } catch (NumberFormatException nfe) {
        throw ConnectionMessages.throwInvalidParameter(
            OutboundSocketEndpoint.class, "localOutputPort",
            localOutputPortS);
      }
    } else {
      logger.warn("No localOutputAddress set. Using localhost");
    }

    retryS = parameters.get("retry");
    if (retryS == null || retryS.length() == 0) {
      ConnectionMessages.warnUnsetParameter(OutboundSocketEndpoint.class,
          "retry", String.valueOf(SocketEndpointConstants.RETRY));
      retry = SocketEndpointConstants.RETRY;
    } else {
      try {
        retry = Long.parseLong(retryS);
      } catch (NumberFormatException nfe) {
        throw ConnectionMessages.throwInvalidParameter(
            OutboundSocketEndpoint.class, "retry", retryS);
      }
    }

    useTimeoutS = parameters.get("useTimeout");
    if (useTimeoutS == null || useTimeoutS.length() == 0) {
      ConnectionMessages.warnUnsetParameter(OutboundSocketEndpoint.class,
          "useTimeout",
          String.valueOf(SocketEndpointConstants.USE_TIMEOUT));
      useTimeout = SocketEndpointConstants.USE_TIMEOUT;
    } else {
      // parseBoolean yields true only for "true", ignoring case. Any other text turns the timeout
      // off.
      useTimeout = Boolean.parseBoolean(useTimeoutS);
    }

    // timeout is read only when timeouts are enabled. Otherwise it keeps its current value and is
    // not used.
    if (useTimeout) {
      timeoutS = parameters.get("timeout");
      if (timeoutS == null || timeoutS.length() == 0) {
        ConnectionMessages.warnUnsetParameter(OutboundSocketEndpoint.class,
            "timeout",
            String.valueOf(SocketEndpointConstants.TIMEOUT));
        timeout = SocketEndpointConstants.TIMEOUT;
      } else {
        try {
          timeout = Integer.parseInt(timeoutS);
        } catch (NumberFormatException nfe) {
          throw ConnectionMessages.throwInvalidParameter(
              OutboundSocketEndpoint.class, "timeout", timeoutS);
        }
      }
    }
  }

  public String getLocalUri() {
    if (outputSocket != null) {
      InetAddress localAddress = outputSocket.getLocalAddress();
      return localAddress.getHostAddress() + ":"
          + outputSocket.getLocalPort();
    } else if (localOutputAddress != null) {
      return localOutputAddress.getHostAddress() + ":" + localOutputPort;
    } else {
      return "0.0.0.0:0";
    }
  }

  public String getRemoteUri() {
    if (outputSocket != null) {
      InetAddress inetAddress = outputSocket.getInetAddress();
      return inetAddress.getHostAddress() + ":" + outputSocket.getPort();
    } else if (remoteInputAddress != null) {
      return remoteInputAddress.getHostAddress() + ":" + remoteInputPort;
    } else {
      // Reached only when resolution never succeeded, so the raw configured string is shown.
      return remoteInputAddressS + ":" + remoteInputPort;
    }
  }

  @Override
  public void start() {
    // closed starts out true, so the first start() goes ahead and later calls only warn.
    if (!closed) {
      logger.warn("Outbound connection " + connection.getName()
          + " already started.");
      return;
    }
    logger.info("Enabling outbound connection " + connection.getName()
        + "...");
    closed = false;
    connection.notifyStateChange(RSPConnectionState.INITIALIZED,
        RSPConnectionState.INITIALIZED.toString());
  }

  @Override
  public void stop() {
    // closed is set before the socket is torn down, so a connect loop running in another thread
    // stops after its current wait or attempt.
    synchronized (stateLock) {
      closed = true;
      closeConnection();
    }
    connection.notifyStateChange(RSPConnectionState.DISCONNECTED,
        RSPConnectionState.DISCONNECTED.toString());
    logger.info("Disabled outbound connection " + connection.getName()
        + ".");
  }

  /**
   * Writes an array of bytes to the outbound connection.
   *
   * @param bytes Array of bytes to be sent
   * @return Resulting array of bytes
   * @throws Exception if there is an error
   */
  public abstract byte[] writePackage(byte[] bytes) throws Exception;
}
