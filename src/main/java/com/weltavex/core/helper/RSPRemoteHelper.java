package com.weltavex.core.helper;

import ch.eitchnet.privilege.i18n.PrivilegeException;
import ch.eitchnet.privilege.model.Certificate;
import ch.eitchnet.privilege.model.RoleRep;
import ch.eitchnet.privilege.model.UserRep;

import com.valtezo.minnal.web.wrapper.WrapperFactory;
import com.weltavex.core.base.RMIAgentObserver;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.WorkCalendar;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.query.special.UniqueIdQuery;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.remote.RMIClientHandler;
import com.weltavex.core.remote.RMIQueryHandler;
import com.weltavex.core.remote.RMIServiceHandler;
import com.weltavex.core.remote.WebClientHandler;
import com.weltavex.core.remote.rmi.RmiFileDeletion;
import com.weltavex.core.remote.rmi.RmiFilePart;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>
 * The RSPRemoteHelper class provides helper methods for the RMI handlers provided by the core package. For more
 * information on these handlers, please refer to <link>com.weltavex.core.remote.RMIQueryHandler</link>,
 * <link>com.weltavex.core.remote.RMIServiceHandler</link>, <link>com.weltavex.core.remote.RMIClientHandler</link>.
 * </p>
 */
public class RSPRemoteHelper {

	/** The logger. */
	public static final Logger	logger								= Logger.getLogger(RSPRemoteHelper.class);

	/** Property allowing accepting illegal dynamic stub classes. */
	public static final String	JAVA_RMI_SERVER_IGNORESTUBCLASSES_KEY	= "java.rmi.server.ignoreStubClasses";

	/** Key of system property setting the hostname. */
	public static final String	JAVA_RMI_SERVER_HOSTNAME_KEY	= "java.rmi.server.hostname";

	/** Default hostname. */
	public static final String	DEFAULT_HOST					= "localhost";

	/** The default registry port. */
	public static final int		DEFAULT_REGISTRY_PORT			= 40499;

	/** Key to mark whether the registry should be created. */
	public static final String	REGISTRY_CREATE_KEY				= "server.createRegistry";

	/** Property defining the port, which the registry should run on. */
	public static final String	REGISTRY_PORT_KEY				= "registry.port";

	/** Property defining the address of the host, whose registry is connected to. */
	public static final String	REGISTRY_ADDRESS_KEY			= "registry.address";

	/** Property defining the address of the host. */
	public static final String	HOST_ADDRESS_KEY				= "host.address";

	/** The username to be used if not logged in. */
	public static final String	UNKNOWN_USERNAME				= "unknown";

	/** The password to be used for not logged in. */
	public static final String	UNKNOWN_PASSWORD				= "unknown";

	/**
	 * Creates an instance of ClientHandler class and uses the hostAddress and port set in the server configuration
	 * file.
	 * 
	 * @return An instance of an RMIClientHandler class.
	 * @see RMIClientHandler
	 */
	public static RMIClientHandler getClientHandler() throws RSPException {
		// Host and port come from the configuration section named after RSPConfig, under
		// "registry.address" and "registry.port". They fall back to "localhost" and 40499 when
		// unset.
		return getClientHandler(getDefaultHost(), getDefaultPort().intValue());
	}

	/**
	 * Method to retrieve the default port from the server config. It uses the property name REGISTRY_PORT_KEY.
	 * 
	 * @return The default RMI port.
	 */
	public static Integer getDefaultPort() {
		// With no "registry.port" entry in that section, this returns 40499.
		return RSPConfig.getPropertyInt(RSPConfig.class.getName(), REGISTRY_PORT_KEY, DEFAULT_REGISTRY_PORT);
	}

	/**
	 * Method to retrieve the default host from the server config. It uses the property name REGISTRY_ADDRESS_KEY.
	 * 
	 * @return The default RMI host.
	 */
	public static String getDefaultHost() {
		// With no "registry.address" entry, this returns "localhost".
		return RSPConfig.getProperty(RSPConfig.class.getName(), REGISTRY_ADDRESS_KEY, RSPRemoteHelper.DEFAULT_HOST);
	}

	/**
	 * Creates an instance of ClientHandler class at the hostAddress and port specified as the parameters.
	 * 
	 * @param hostAddress
	 *            An RMI host IP or name.
	 * @param port
	 *            An RMI port number.
	 * @return An instance of an RMIClientHandler class.
	 * @see RMIClientHandler
	 */
	public static RMIClientHandler getClientHandler(String hostAddress, int port) throws RSPException {
		try {
			// LocateRegistry.getRegistry only builds a local stub and does not contact the host,
			// so an unreachable host or port first fails at lookup. Every failure in this block is
			// logged and rethrown as RSPException with "hostname" and "port" properties. That
			// covers NotBoundException when nothing is bound as "ClientHandler" and
			// ClassCastException when the bound object has another type.
			Registry registry = LocateRegistry.getRegistry(hostAddress, port);
			// This name must match the name under which the server binds its client handler.
			return (RMIClientHandler) registry.lookup("ClientHandler");
		} catch (Exception e) {
			logger.error(e, e);
			throw new RSPException("Failed to get the remote QueryHandler at " + hostAddress + ":" + port,
					"rsp.rmi.getclienthandlerfailed", e).addProperty("hostname", hostAddress).addProperty("port",
					"" + port);
		}
	}

	/**
	 * Creates an instance of RMIQueryHandler class at the default host and port.
	 * 
	 * @return An instance of an RMIQueryHandler class.
	 * @see RMIQueryHandler
	 */
	public static RMIQueryHandler getQueryHandler() throws RSPException {
		// The port is read as text and parsed with Integer.valueOf outside the try. A non-numeric
		// "registry.port" value therefore throws NumberFormatException rather than RSPException.
		// With the property unset, the default text "40499" parses to DEFAULT_REGISTRY_PORT.
		// getDefaultPort reads the same key through getPropertyInt instead.
		return getQueryHandler(getDefaultHost(),
				Integer.valueOf(RSPConfig.getProperty(RSPConfig.class.getName(), REGISTRY_PORT_KEY, ""
						+ DEFAULT_REGISTRY_PORT)));
	}

	/**
	 * Creates an instance of RMIQueryHandler class at the hostAddress and port specified as the parameters.
	 * 
	 * @param hostAddress
	 *            An RMI host IP or name.
	 * @param port
	 *            An RMI port number.
	 * @return An instance of an RMIQueryHandler class.
	 * @throws RSPException
	 *             if the lookup fails
	 * @see RMIQueryHandler
	 */
	public static RMIQueryHandler getQueryHandler(String hostAddress, int port) throws RSPException {
		try {

			// As in getClientHandler, the lookup is the first network contact. Failures here are
			// wrapped under "rsp.rmi.getelementhandlerfailed" without being logged first.
			Registry registry = LocateRegistry.getRegistry(hostAddress, port);
			// This name must match the server's binding. doQuery looks up the same name directly.
			return (RMIQueryHandler) registry.lookup("QueryHandler");
		} catch (Exception e) {
			throw new RSPException("Failed to get the remote QueryHandler at " + hostAddress + ":" + port,
					"rsp.rmi.getelementhandlerfailed", e).addProperty("hostname", hostAddress).addProperty("port",
					"" + port);
		}

	}

	/**
	 * Method <code>authenticate</code>
	 * 
	 * @return A <code>Certificate</code> object that holds essential security and access control information based
	 *         on the user's roles.
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static Certificate authenticate(String username, String password) throws RSPException {
		try {
			// Only RemoteException is translated. An RSPException from the handler lookup keeps
			// its own key and properties, and other exceptions from authenticate pass through as
			// thrown.
			return getClientHandler().authenticate(username, password);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>authenticate</code>
	 * 
	 * @return A <code>Certificate</code> object that holds essential security and access control information based
	 *         on the user's roles.
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static Certificate authenticate(String username, String password, String hostName, int portNo)
			throws RSPException {
		try {
			// Same translation as authenticate(String, String), but against the given host and
			// port.
			return getClientHandler(hostName, portNo).authenticate(username, password);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>invalidateSession</code>
	 * 
	 * @param certificate
	 *            the certificate
	 * @return <code>true</code> if invalidated properly, <code>false</code> if not or no session to invalidate
	 * @see Certificate
	 */
	public static boolean invalidateSession(Certificate certificate) {
		try {
			// Every failure is logged and reported as false, including an unreachable server or a
			// missing binding. A false return therefore does not say whether a session existed.
			// The certificate is passed on without the null check that the host and port overload
			// makes.
			return getClientHandler().invalidateSession(certificate);
		} catch (Exception e) {
			logger.error(e, e);
			return false;
		}

	}

	/**
	 * Method <code>invalidateSession</code>
	 * 
	 * @param certificate
	 *            the certificate
	 * @return <code>true</code> if invalidated properly, <code>false</code> if not or no session to invalidate
	 * @see Certificate
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static boolean invalidateSession(Certificate certificate, String hostAddress, int port) throws RSPException {
		// A null certificate is rejected before any registry contact. Every certificate-taking
		// call below guards with the same message and the key
		// "rsp.remoteAccess.missingCertificate".
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getClientHandler(hostAddress, port).invalidateSession(certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>isCertificateValid</code>
	 * 
	 * @param certificate
	 *            the certificate
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static void isCertificateValid(Certificate certificate) {
		try {
			// Validity is signalled only by the absence of an exception, since nothing is
			// returned. A PrivilegeException becomes "rsp.rmi.privilege.fail" and a
			// RemoteException becomes "rsp.rmi.connection.lost". An RSPException from the lookup
			// passes through unchanged.
			getClientHandler().isCertificateValid(certificate);
		} catch (RemoteException e) {
			// Host and port are read again from configuration to fill the $server and $port
			// placeholders. They match what getClientHandler() used unless the configuration
			// changed in between.
			String server = getDefaultHost();
			int port = getDefaultPort();
			throw new RSPException("Connection lost to the remote server $server:$port!", "rsp.rmi.connection.lost", e)
					.addProperty("server", server).addProperty("port", Integer.toString(port));
		} catch (PrivilegeException e) {
			throw new RSPException("Could not authorize with given certificate!", "rsp.rmi.privilege.fail", e);
		}
	}

	/**
	 * Method <code>isCertificateValid</code>
	 * 
	 * @param certificate
	 *            the certificate
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static void isCertificateValid(Certificate certificate, String host, int port) throws RSPException {
		// A null certificate is rejected before the registry is contacted.
		if (certificate == null)
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		try {
			getClientHandler(host, port).isCertificateValid(certificate);
		} catch (RemoteException e) {
			// The caller's host and port fill the $server and $port placeholders.
			throw new RSPException("Connection lost to the remote server $server:$port!", "rsp.rmi.connection.lost", e)
					.addProperty("server", host).addProperty("port", Integer.toString(port));
		} catch (PrivilegeException e) {
			throw new RSPException("Could not authorize with given certificate!", "rsp.rmi.privilege.fail", e);
		}
	}

	/**
	 * Method <code>register</code>
	 * 
	 * @param type
	 *            Element type for which RMI notifications shall be sent
	 * @param rmiAgentObserver
	 *            RMI agent observer
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static void register(String type, RMIAgentObserver<?> rmiAgentObserver) throws RSPException {
		String host = getDefaultHost();
		// The text is parsed outside any try, so a non-numeric registry.port throws
		// NumberFormatException before any registry contact.
		int port = Integer.valueOf(RSPConfig.getProperty(RSPConfig.class.getName(), REGISTRY_PORT_KEY, "" + DEFAULT_REGISTRY_PORT));
		// Uses the current thread's certificate. A thread without one gets the missing-certificate
		// RSPException from the five-argument overload.
		register(type, rmiAgentObserver, host, port, CertificateThreadLocal.get());
	}

	/**
	 * Method <code>register</code>
	 * 
	 * @param type
	 *            Element type for which RMI notifications shall be sent
	 * @param rmiAgentObserver
	 *            RMI agent observer
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static void register(String type, RMIAgentObserver<?> rmiAgentObserver, String host, int port)
			throws RSPException {
		// The thread's certificate is checked for null by the five-argument overload.
		register(type, rmiAgentObserver, host, port, CertificateThreadLocal.get());
	}

	/**
	 * Method <code>register</code>
	 * 
	 * @param type
	 *            Element type for which RMI notifications shall be sent
	 * @param rmiAgentObserver
	 *            RMI agent observer
	 * @param certificate
	 *            the certificate
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static void register(String type, RMIAgentObserver<?> rmiAgentObserver, Certificate certificate)
			throws RSPException {
		String host = getDefaultHost();
		// Same port parsing as register(String, RMIAgentObserver), with the literal 40499 as the
		// fallback.
		int port = Integer.valueOf(RSPConfig.getProperty(RSPConfig.class.getName(), REGISTRY_PORT_KEY, "" + 40499));
		register(type, rmiAgentObserver, host, port, certificate);
	}

	/**
	 * Method <code>register</code>
	 * 
	 * @param type
	 *            Element type for which RMI notifications shall be sent
	 * @param rmiAgentObserver
	 *            RMI agent observer
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @param cert
	 *            the certificate
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static void register(String type, RMIAgentObserver<?> rmiAgentObserver, String host, int port,
			Certificate cert) throws RSPException {
		// The certificate is checked before the registry is contacted, so a missing one never
		// reaches the server. In this overload the certificate comes after host and port, while
		// unregister takes it before them.
		if (cert == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}
		try {
			getClientHandler(host, port).addRMIObserver(type, rmiAgentObserver, cert);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>unregister</code>
	 * 
	 * @param type
	 *            Element type for which RMI notifications shall be sent
	 * @param rmiAgentObserver
	 *            RMI agent observer
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static void unregister(String type, RMIAgentObserver<?> rmiAgentObserver) throws RSPException {
		String host = getDefaultHost();
		// Same port parsing as register, with the literal 40499 as the fallback.
		int port = Integer.valueOf(RSPConfig.getProperty(RSPConfig.class.getName(), REGISTRY_PORT_KEY, "" + 40499));
		unregister(type, rmiAgentObserver, CertificateThreadLocal.get(), host, port);
	}

	/**
	 * Method <code>unregister</code>
	 * 
	 * @param type
	 *            Element type for which RMI notifications shall be sent
	 * @param rmiAgentObserver
	 *            RMI agent observer
	 * @param certificate
	 *            the certificate
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static void unregister(String type, RMIAgentObserver<?> rmiAgentObserver, Certificate certificate)
			throws RSPException {
		String host = getDefaultHost();
		// Same port parsing as register, with the literal 40499 as the fallback.
		int port = Integer.valueOf(RSPConfig.getProperty(RSPConfig.class.getName(), REGISTRY_PORT_KEY, "" + 40499));
		unregister(type, rmiAgentObserver, certificate, host, port);
	}

	/**
	 * Method <code>unregister</code>
	 * 
	 * @param type
	 *            Element type for which RMI notifications shall be sent
	 * @param rmiAgentObserver
	 *            RMI agent observer
	 * @param cert
	 *            the certificate
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static void unregister(String type, RMIAgentObserver<?> rmiAgentObserver, Certificate cert, String host,
			int port) throws RSPException {
		// The certificate is checked before any registry contact. Here the parameter order is
		// certificate, host, port, the reverse of register.
		if (cert == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}
		try {
			getClientHandler(host, port).removeRMIObserver(type, rmiAgentObserver, cert);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * <p>
	 * Executes a service at the default host and port.
	 * </p>
	 * 
	 * @param service
	 *            Service to be executed.
	 * @param arg
	 *            ServiceArgument object containing the QueryConfiguration the service to be performed.
	 * @return Result of the performed service.
	 * @throws RSPException
	 *             Thrown if no certificate is available or the service fails.
	 */
	public static ServiceResult doService(Service service, ServiceArgument arg) throws RSPException {
		// Uses the configured default host and port with the current thread's certificate. A
		// thread without a certificate gets the missing-certificate RSPException.
		return doService(service, arg, getDefaultHost(), getDefaultPort(), CertificateThreadLocal.get());
	}

	/**
	 * <p>
	 * Executes a service at the default host and port.
	 * </p>
	 * 
	 * @param service
	 *            Service to be executed.
	 * @param arg
	 *            ServiceArgument object containing the QueryConfiguration the service to be performed.
	 * @param certificate
	 *            Certificate needed for security purposes.
	 * @return Result of the performed service.
	 * @throws RSPException
	 *             Thrown if no certificate is given or the service fails.
	 */
	public static ServiceResult doService(Service service, ServiceArgument arg, Certificate certificate)
			throws RSPException {
		return doService(service, arg, getDefaultHost(), getDefaultPort(), certificate);
	}

	/**
	 * <p>
	 * Executes a service at the given host and port.
	 * </p>
	 * 
	 * @param service
	 *            Service to be executed.
	 * @param arg
	 *            ServiceArgument object containing the QueryConfiguration the service to be performed.
	 * @param hostName
	 *            The RMI host IP or name.
	 * @param portNo
	 *            The RMI port number.
	 * @return Result of the performed service.
	 * @throws RSPException
	 *             Thrown if no certificate is available or the service fails.
	 */
	public static ServiceResult doService(Service service, ServiceArgument arg, String hostName, int portNo)
			throws RSPException {
		return doService(service, arg, hostName, portNo, CertificateThreadLocal.get());
	}

	/**
	 * <p>
	 * Executes a service at the given host and port.
	 * </p>
	 * 
	 * @param service
	 *            Service to be executed.
	 * @param arg
	 *            ServiceArgument object containing the QueryConfig needed to perform Query The ServiceArg may also
	 *            contain a document set to be processed
	 * @param hostName
	 *            The RMI host IP or name.
	 * @param portNo
	 *            The RMI port number.
	 * @param certificate
	 *            Certificate needed for security purposes.
	 * @return Result of the performed service.
	 * @throws RSPException
	 *             Thrown if no certificate is given or the service fails.
	 */
	public static ServiceResult doService(Service service, ServiceArgument arg, String hostName, int portNo,
			Certificate certificate) throws RSPException {

		// Checked before the registry lookup, so no network call is made without a certificate.
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}
		try {
			Registry registry = LocateRegistry.getRegistry(hostName, portNo);
			// The name must match the server's binding for the service handler.
			RMIServiceHandler handler = (RMIServiceHandler) registry.lookup("ServiceHandler");
			return handler.doService(service, arg, certificate);
		} catch (Exception e) {
			// An RSPException thrown by handler.doService is rethrown unchanged, so its own
			// message key and properties survive. Anything else is logged and wrapped under
			// "serviceResult.message", including a failed lookup or a ClassCastException from a
			// wrongly bound object. The localized message fills $message and the service's class
			// name fills $serviceName.
			if (e instanceof RSPException) {
				throw (RSPException) e;
			}
			logger.error(e, e);
			// The doubled backslashes put a literal backslash-n and backslash-colon into the
			// template text, not line breaks. The template in doQuery uses real \r\n breaks
			// instead.
			throw new RSPException("Exceptional situation in service $serviceName \\nCaused by\\: $message \\nSee "
					+ "log file for further information.", "serviceResult.message", "message", e.getLocalizedMessage(),
					"serviceName", service.getClass().getName(), e);
		}

	}

	/**
	 * <p>
	 * Allows one to do a query at the default host and the port. It is a convenient method if the user would like to
	 * wait for the result.
	 * </p>
	 * 
	 * @param query
	 *            Query to be performed.
	 * @param certif
	 *            Certificate needed for security purposes.
	 * @return Result of the query.
	 * @throws RSPException
	 *             Thrown if no certificate is given or the query fails.
	 */
	public static <T> List<T> doQuery(RSPQuery<T> query, Certificate certif) throws RSPException {
		return doQuery(query, getDefaultHost(), getDefaultPort(), certif);
	}

	/**
	 * Method <code>doQuery</code>
	 * 
	 * @param query
	 *            Query
	 * 
	 * @return Result of the query execution
	 * @exception RSPException
	 * @see RSPQuery
	 */
	public static <T> List<T> doQuery(RSPQuery<T> query) throws RSPException {
		// The call goes through the host and port overload, which reads the certificate from the
		// current thread.
		return doQuery(query, getDefaultHost(), getDefaultPort());
	}

	/**
	 * <p>
	 * Allows one to do a query at any host and port If anything goes wrong with the registry lookup, or the remote
	 * connection, an RSPException will be thrown. This method DOES NOT create a new registry if the lookup fails.
	 * 
	 * @param query
	 *            Query to be performed.
	 * @param host
	 *            The RMI host IP or name.
	 * @param port
	 *            The RMI port number.
	 * @return Result of the query.
	 * @exception RSPException
	 * @see RSPQuery
	 */
	public static <T> List<T> doQuery(RSPQuery<T> query, String host, int port) throws RSPException {
		// A null thread certificate is rejected by the four-argument overload before any lookup.
		return doQuery(query, host, port, CertificateThreadLocal.get());
	}

	/**
	 * <p>
	 * Allows one to do a query at any host and port If anything goes wrong with the registry lookup, or the remote
	 * connection, an RSPException will be thrown. This method DOES NOT create a new registry if the lookup fails.
	 * </p>
	 * 
	 * @param query
	 *            Query to be performed.
	 * @param host
	 *            The RMI host IP or name.
	 * @param port
	 *            The RMI port number.
	 * @param certificate
	 *            Certificate needed for security purposes.
	 * @return Result of the query.
	 * @exception RSPException
	 * @see RSPQuery
	 */
	public static <T> List<T> doQuery(RSPQuery<T> query, String host, int port, Certificate certificate)
			throws RSPException {
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}
		try {
			Registry registry = LocateRegistry.getRegistry(host, port);
			RMIQueryHandler handler = (RMIQueryHandler) registry.lookup("QueryHandler");
			return handler.executeQuery(query, certificate);

		} catch (Exception e) {
			// An RSPException from executeQuery is rethrown unchanged. Other failures are logged
			// and wrapped under "queryResult.message", with the localized message filling $message
			// and the query class name filling $queryName.
			if (e instanceof RSPException) {
				throw (RSPException) e;
			}
			logger.error(e, e);
			throw new RSPException(
					" Exceptional situation in query $queryName\r\nCaused by:\r\n$message \r\n"
							+ "See log file for further information.", "queryResult.message", "message",
					e.getLocalizedMessage(), "queryName", query.getClass().getName(), e);
		}

	}

	/**
	 * Method <code>getOrderById</code>
	 * 
	 * @param id
	 *            the id of supply order that need to be retrieved.
	 * @return Instance of the order
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static Order getOrderById(String id) throws RSPException {
		// The certificate must already be set for this thread, for example by
		// getWorkflowById(String, Certificate) or one of the map getters.
		Certificate certificate = CertificateThreadLocal.get();
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			// getQueryHandler() parses the configured port and performs the lookup. Its
			// RSPException passes through, and only a RemoteException from getOrderById is
			// translated.
			return getQueryHandler().getOrderById(id, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getOrderById</code>
	 * 
	 * @param id
	 *            the id of the order
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @return Instance of the order
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static Order getOrderById(String id, String host, int port) throws RSPException {
		Certificate certificate = CertificateThreadLocal.get();
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler(host, port).getOrderById(id, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getWorkflowById</code>
	 * 
	 * @param id
	 *            the id of supply order workflow that needed to be retrieved.
	 * @return Instance of the workflow
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static Workflow getWorkflowById(String id) throws RSPException {
		Certificate certificate = CertificateThreadLocal.get();
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}
		try {
			return getQueryHandler().getWorkflowById(id, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getWorkflowById</code>
	 * 
	 * @param id
	 *            the id of the workflow
	 * @param certificate
	 *            Certificate
	 * @return Workflow object
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static Workflow getWorkflowById(String id, Certificate certificate) throws RSPException {
		// The argument is stored in CertificateThreadLocal before the null check, so it is handed
		// to set even when it is null. After this call, the overloads on this thread that take no
		// certificate, such as getWorkflowById(String) and doQuery(RSPQuery), use this
		// certificate. Moving the set below the check changes what the thread holds after a null
		// argument.
		CertificateThreadLocal.set(certificate);
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}
		try {
			return getQueryHandler().getWorkflowById(id, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getWorkflowById</code>
	 * 
	 * @param id
	 *            the id of the workflow
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @return Instance of the workflow
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static Workflow getWorkflowById(String id, String host, int port) throws RSPException {
		Certificate certificate = CertificateThreadLocal.get();
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler(host, port).getWorkflowById(id, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getScriptById</code>
	 * 
	 * @param id
	 *            the id of script that needed to be retrieved.
	 * @return Instance of the script.
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static Script getScriptById(String id) throws RSPException {
		Certificate certificate = CertificateThreadLocal.get();
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler().getScriptById(id, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getScriptById</code>
	 * 
	 * @param id
	 *            the id of the script
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @return Instance of the script.
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static Script getScriptById(String id, String host, int port) throws RSPException {
		Certificate certificate = CertificateThreadLocal.get();
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler(host, port).getScriptById(id, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getResourceById</code>
	 * 
	 * @param id
	 *            the id of resource that needed to be retrieved.
	 * @return Instance of the resource.
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static Resource getResourceById(String id) throws RSPException {
		Certificate certificate = CertificateThreadLocal.get();
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler().getResourceById(id, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}

	}

	/**
	 * Method <code>getResourceById</code>
	 * 
	 * @param id
	 *            the id of the resource
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @return Instance of the resource.
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static Resource getResourceById(String id, String host, int port) throws RSPException {
		Certificate certificate = CertificateThreadLocal.get();
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler(host, port).getResourceById(id, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getWorkCalendarById</code>
	 * 
	 * @param id
	 *            the id of calendar that needed to be retrieved.
	 * @return Instance of the calendar.
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static WorkCalendar getWorkCalendarById(String id) throws RSPException {
		Certificate certificate = CertificateThreadLocal.get();
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler().getWorkCalendarById(id, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getWorkCalendarById</code>
	 * 
	 * @param id
	 *            the id of the calendar
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @return Instance of the calendar.
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static WorkCalendar getWorkCalendarById(String id, String host, int port) throws RSPException {
		Certificate certificate = CertificateThreadLocal.get();
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler(host, port).getWorkCalendarById(id, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getUserRep</code>
	 * 
	 * @param userName
	 *            the userName need to retrieved.
	 * @return UserRep
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static UserRep getUserRep(String userName) throws RSPException {
		return getUserRep(userName, CertificateThreadLocal.get());
	}

	/**
	 * Method <code>getUserRep</code>
	 * 
	 * @param userName
	 *            the user name
	 * @param certificate
	 *            the certificate
	 * @return UserRep
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static UserRep getUserRep(String userName, Certificate certificate) throws RSPException {

		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			// This overload always uses the configured default host and port. Only the certificate
			// is caller-supplied.
			return getQueryHandler().getUserRep(userName, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getUserRep</code>
	 * 
	 * @param userName
	 *            the user name
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @param certificate
	 *            the certificate
	 * @return UserRep
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static UserRep getUserRep(String userName, String host, int port, Certificate certificate)
			throws RSPException {

		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler(host, port).getUserRep(userName, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getUserRep</code>
	 * 
	 * @param userName
	 *            the user name
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @return UserRep
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static UserRep getUserRep(String userName, String host, int port) throws RSPException {
		return getUserRep(userName, host, port, CertificateThreadLocal.get());
	}

	/**
	 * Method <code>getRoleRep</code>
	 * 
	 * @param roleName
	 *            the roleName need to retrieved.
	 * @return RoleRep
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static RoleRep getRoleRep(String roleName) throws RSPException {
		return getRoleRep(roleName, CertificateThreadLocal.get());
	}

	/**
	 * Method <code>getRoleRep</code>
	 * 
	 * @param roleName
	 *            the role name
	 * @param certificate
	 *            the certificate
	 * @return RoleRep
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static RoleRep getRoleRep(String roleName, Certificate certificate) throws RSPException {

		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			// This overload always uses the configured default host and port. Only the certificate
			// is caller-supplied.
			return getQueryHandler().getRoleRep(roleName, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getRoleRep</code>
	 * 
	 * @param roleName
	 *            the role name
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @return RoleRep
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static RoleRep getRoleRep(String roleName, String host, int port) throws RSPException {
		return getRoleRep(roleName, host, port, CertificateThreadLocal.get());
	}

	/**
	 * Method <code>getRoleRep</code>
	 * 
	 * @param roleName
	 *            the role name
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @param certificate
	 *            the certificate
	 * @return role representation
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static RoleRep getRoleRep(String roleName, String host, int port, Certificate certificate)
			throws RSPException {

		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler(host, port).getRoleRep(roleName, certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getUniqueId</code> To retrieve a unique id.
	 * 
	 * @return unique id
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static String getUniqueId() throws RSPException {
		Certificate cert = CertificateThreadLocal.get();
		if (cert == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {

			UniqueIdQuery query = new UniqueIdQuery();
			// The first list element is taken without a size check, so an empty result throws
			// IndexOutOfBoundsException. Only RemoteException is converted here, so that exception
			// reaches the caller unchanged. The RSPException from getQueryHandler() also reaches
			// the caller unchanged.
			return getQueryHandler().executeQuery(query, cert).get(0);

		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getUniqueId</code>
	 * 
	 * @param host
	 *            the host
	 * @param port
	 *            the port
	 * @return unique id
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static String getUniqueId(String host, int port) throws RSPException {
		Certificate cert = CertificateThreadLocal.get();
		if (cert == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			UniqueIdQuery query = new UniqueIdQuery();
			// As in getUniqueId(), the first element is read without a size check, and an empty
			// result is not converted to RSPException.
			return getQueryHandler(host, port).executeQuery(query, cert).get(0);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * This method download the file from remote server
	 * 
	 * @param filePart
	 * @param file
	 */
	public static void downloadFile(RmiFilePart filePart, File file) {
		downloadFile(filePart, file, getDefaultHost(), getDefaultPort(), CertificateThreadLocal.get());
	}

	/**
	 * This method download the file from remote server
	 * 
	 * @param filePart
	 * @param file
	 * @param certificate
	 */
	public static void downloadFile(RmiFilePart filePart, File file, Certificate certificate) {
		downloadFile(filePart, file, getDefaultHost(), getDefaultPort(), certificate);
	}

	/**
	 * This method download the file from remote server
	 * 
	 * @param filePart
	 * @param file
	 * @param host
	 * @param port
	 * @param certificate
	 */
	public static void downloadFile(RmiFilePart filePart, File file, String host, int port, Certificate certificate) {
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		// The handler lookup is outside any try, so its RSPException reaches the caller as thrown.
		// Neither this method nor its overloads declare RSPException, which compiles only because
		// RSPException is unchecked.
		RMIClientHandler handler = getClientHandler(host, port);
		FileHelper.downloadFile(certificate, handler, filePart, file);
	}

	/**
	 * This method upload the file to the remote server
	 * 
	 * @param file
	 *            to be uploaded
	 * @param destinationPath
	 *            destination path
	 */
	public static void uploadFile(File file, String destinationPath) {
		uploadFile(file, destinationPath, getDefaultHost(), getDefaultPort(), CertificateThreadLocal.get());
	}

	/**
	 * This method upload the file to the remote server
	 * 
	 * @param file
	 *            to be uploaded
	 * @param destinationPath
	 *            destination path
	 * @param certificate
	 */
	public static void uploadFile(File file, String destinationPath, Certificate certificate) {
		uploadFile(file, destinationPath, getDefaultHost(), getDefaultPort(), certificate);
	}

	/**
	 * This method upload the file to the remote server
	 * 
	 * @param file
	 *            to be uploaded
	 * @param destinationPath
	 *            destination path
	 * @param host
	 * @param port
	 * @param certificate
	 */
	public static void uploadFile(File file, String destinationPath, String host, int port, Certificate certificate) {
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		// The lookup failure passes through unchanged, as in downloadFile.
		RMIClientHandler handler = getClientHandler(host, port);
		FileHelper.uploadFile(certificate, handler, file, destinationPath);
	}

	/**
	 * Deletes the file on the remote server.
	 * 
	 * @param filePart
	 * 
	 * @return true if deleted else false.
	 */
	public static boolean deleteFile(final RmiFileDeletion filePart) {
		return deleteFile(filePart, getDefaultHost(), getDefaultPort(), CertificateThreadLocal.get());
	}

	/**
	 * Deletes the file on the remote server.
	 * 
	 * @param filePart
	 * 
	 * @param cert
	 * 
	 * @return true if deleted else false.
	 */
	public static boolean deleteFile(final RmiFileDeletion filePart, Certificate cert) {
		return deleteFile(filePart, getDefaultHost(), getDefaultPort(), cert);
	}

	/**
	 * Deletes the file on the remote server.
	 * 
	 * @param filePart
	 * @param host
	 * @param port
	 * @param cert
	 * @return true if deleted else false.
	 */
	public static boolean deleteFile(final RmiFileDeletion filePart, String host, int port, Certificate cert) {
		if (cert == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		RMIClientHandler handler = getClientHandler(host, port);

		try {
			// Only RemoteException is translated. The file name, file type and localized error
			// fill the $file, $type and $error placeholders.
			return handler.deleteFile(filePart, cert);
		} catch (RemoteException e) {
			throw new RSPException(
					"Deleting the file $file of type $type failed because of an underlying exception $error",
					"rsp.rmi.filePartHandler.file.delete.fail", e).addProperty("file", filePart.getFileName())
					.addProperty("type", filePart.getFileType()).addProperty("error", e.getLocalizedMessage());
		}

	}

	/**
	 * Method to get the WrapperFactory
	 * 
	 * @return The WrapperFactory.
	 */
	public static WrapperFactory getWrapperFactory() {
		return getWrapperFactory(getDefaultHost(), getDefaultPort());
	}

	/**
	 * Method to get the WrapperFactory
	 * 
	 * @param hostAddress
	 * @param port
	 * @return The WrapperFactory.
	 */
	public static WrapperFactory getWrapperFactory(String hostAddress, int port) {
		try {
			Registry registry = LocateRegistry.getRegistry(hostAddress, port);
			// The binding name is the interface's simple class name, so renaming WrapperFactory
			// changes the name the server must bind under. Failures share the key
			// "rsp.rmi.getclienthandlerfailed" with getClientHandler.
			return (WrapperFactory) registry.lookup(WrapperFactory.class.getSimpleName());
		} catch (Exception e) {
			logger.error(e, e);
			throw new RSPException("Failed to get the remote WrapperFactory at " + hostAddress + ":" + port,
					"rsp.rmi.getclienthandlerfailed", e).addProperty("hostname", hostAddress).addProperty("port",
					"" + port);
		}
	}

	/**
	 * Method to get the WebClientHandler
	 * 
	 * @return The WebClientHandler.
	 */
	public static WebClientHandler getWebClientHandler() {
		return getWebClientHandler(getDefaultHost(), getDefaultPort());
	}

	/**
	 * Method to get the WebClientHandler
	 * 
	 * @param hostAddress
	 * @param port
	 * @return The WebClientHandler.
	 */
	public static WebClientHandler getWebClientHandler(String hostAddress, int port) {
		try {
			Registry registry = LocateRegistry.getRegistry(hostAddress, port);
			// The binding name is the simple class name of WebClientHandler, as with
			// getWrapperFactory. Failures use the same shared key.
			return ((WebClientHandler) registry.lookup(WebClientHandler.class.getSimpleName()));
		} catch (Exception e) {
			logger.error(e, e);
			throw new RSPException("Failed to get the remote WebClientHandler at " + hostAddress + ":" + port,
					"rsp.rmi.getclienthandlerfailed", e).addProperty("hostname", hostAddress).addProperty("port",
					"" + port);
		}
	}

	/**
	 * Method <code>getOrderMap</code>
	 * 
	 * @param certificate
	 *            the certificate
	 * @return order map
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static ElementMap<Order> getOrderMap(Certificate certificate) throws RSPException {

		// As in getWorkflowById(String, Certificate), the certificate is stored for the current
		// thread before the null check, and that includes a null one. Later calls on this thread
		// that read CertificateThreadLocal see this value.
		CertificateThreadLocal.set(certificate);
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler().getOrderMap(certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getResourceMap</code>
	 * 
	 * @param certificate
	 *            the certificate
	 * @return resource map
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static ElementMap<Resource> getResourceMap(Certificate certificate) throws RSPException {

		// The certificate is stored for this thread before the null check, as in getOrderMap.
		CertificateThreadLocal.set(certificate);
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler().getResourceMap(certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getWorkflowMap</code> Retrieve the workflow map.
	 * 
	 * @param certificate
	 *            the certificate
	 * @return workflow map
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static ElementMap<Workflow> getWorkflowMap(Certificate certificate) throws RSPException {

		// The certificate is stored for this thread before the null check, as in getOrderMap.
		CertificateThreadLocal.set(certificate);
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler().getWorkflowMap(certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getWorkCalendarMap</code> Retrieve work calendar map.
	 * 
	 * @param certificate
	 *            the certificate
	 * @return work calendar map
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static ElementMap<WorkCalendar> getWorkCalendarMap(Certificate certificate) throws RSPException {

		// The certificate is stored for this thread before the null check, as in getOrderMap.
		CertificateThreadLocal.set(certificate);
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler().getWorkCalendarMap(certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}

	/**
	 * Method <code>getScriptMap</code> Retrieve the script map.
	 * 
	 * @param certificate
	 *            the certificate
	 * @return script map
	 * @exception RSPException
	 *                if an error occurs
	 */
	public static ElementMap<Script> getScriptMap(Certificate certificate) throws RSPException {

		// The certificate is stored for this thread before the null check, as in getOrderMap.
		CertificateThreadLocal.set(certificate);
		if (certificate == null) {
			throw new RSPException("Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}

		try {
			return getQueryHandler().getScriptMap(certificate);
		} catch (RemoteException e) {
			throw new RSPException("Connection lost to the remote server!", "remoteConnection.error.message", e);
		}
	}
}
