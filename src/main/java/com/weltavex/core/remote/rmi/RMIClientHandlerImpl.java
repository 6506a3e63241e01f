/*
 * Exposes one RMI remote object that authenticates clients, keeps remote client callbacks grouped
 * by an id string, and pushes observable changes to them. initializeRSP checks the registry and
 * host settings. runRSP then fetches the privilege handler, binds this object and four companion
 * handlers into an RMI registry, and registers with the client updater. stopRSP tells clients
 * about the shutdown, and shutdownRSP unexports and unbinds the handlers. Each notification method
 * looks up the observers for an id, filters observables per observer, drops observers whose
 * session is invalid or whose remote call fails, pings each remaining one and forwards the change.
 * When isMultiSessionEnable is true, forwarding and session removal are further limited to
 * observers whose certificate user matches the user in CertificateThreadLocal.
 */
package com.weltavex.core.remote.rmi;

import ch.eitchnet.privilege.i18n.AccessDeniedException;
import ch.eitchnet.privilege.i18n.PrivilegeException;
import ch.eitchnet.privilege.model.Certificate;

import com.valtezo.minnal.web.wrapper.WrapperFactory;
import com.weltavex.core.base.ClientUpdater;
import com.weltavex.core.base.RMIAgentObserver;
import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.ServerStateEvent;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.query.RSPSelector;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.remote.ClientHandler;
import com.weltavex.core.remote.RMIClientHandler;
import com.weltavex.core.remote.RMIQueryHandler;
import com.weltavex.core.remote.RMIServiceHandler;
import com.weltavex.core.remote.RmiRemoteObserver;
import com.weltavex.core.remote.WebClientHandler;
import com.weltavex.core.remote.rmi.handler.RMIQueryHandlerImpl;
import com.weltavex.core.remote.rmi.handler.RMIServiceHandlerImpl;
import com.weltavex.core.remote.rmi.handler.WebClientHandlerImpl;
import com.weltavex.core.remote.rmi.handler.WrapperFactoryImpl;
import com.weltavex.core.userMgmt.FeatherlitePrivilegeHandler;

import java.net.InetAddress;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * One instance serves as the remote handler clients call, as the ClientHandler the client updater
 * calls back, and as a lifecycle component; fields assigned in runRSP stay null until it has run.
 */
public class RMIClientHandlerImpl extends UnicastRemoteObject implements
		RMIClientHandler, ClientHandler, RSPComponentLifecycle {

	/**
	 * Read at this class's level by the constructor to pick the port this object is exported on.
	 */
	public static final String DEFAULT_RMI_PORT_KEY = "server.clientHandler.port";

	/**
	 * Used when the export port property is absent; the registry port has its own default of 40499
	 * in the lifecycle methods.
	 */
	public static final int DEFAULT_RMI_PORT = 40500;

	private static final long serialVersionUID = 1L;

	/** <code>logger</code> static instance */
	protected final static Logger logger = Logger
			.getLogger(RMIClientHandlerImpl.class);

	/**
	 * Maps an observer id to a HashSet of registered observers; removeClientsForSession and
	 * removeObserverFromMap delete keys whose set becomes empty, while the notification methods
	 * may leave an empty set behind.
	 */
	private Map<String, Collection<RmiRemoteObserver>> observersMap = new HashMap<String, Collection<RmiRemoteObserver>>();

	/**
	 * Assigned in runRSP only after the rebind succeeds, so a non-null value tells shutdownRSP
	 * there is a binding to remove.
	 */
	private RMIQueryHandler queryHandler;

	private RMIServiceHandler serviceHandler;

	/**
	 * Created in runRSP; the three file methods call it, so they need runRSP to have run first.
	 */
	private RmiFileHandler filePartHandler;

	/**
	 * This object is never null, so binding is tracked by a flag instead of a field check.
	 */
	private boolean clientHandlerBound;

	private WrapperFactoryImpl wrapperFactory;

	private WebClientHandlerImpl webClientHandler;

	/**
	 * Set in runRSP; every notification method calls isSessionIdValid on it, so they rely on
	 * runRSP having run.
	 */
	private FeatherlitePrivilegeHandler privilegeHandler;

	/**
	 * <p>
	 * The export port is read from <code>server.clientHandler.port</code> at
	 * <code>com.weltavex.core.remote.rmi.RMIClientHandlerImpl</code> level and
	 * defaults to {@link #DEFAULT_RMI_PORT}.
	 * </p>
	 * 
	 * @throws RemoteException
	 */
	public RMIClientHandlerImpl() throws RemoteException {
		// Exports this object on the configured port as soon as it is constructed, before any
		// registry binding; a RemoteException here means the export failed.
		super(RSPConfig.getPropertyInt(RMIClientHandlerImpl.class.getName(),
				RMIClientHandlerImpl.DEFAULT_RMI_PORT_KEY,
				RMIClientHandlerImpl.DEFAULT_RMI_PORT));
	}

	/**
	 * Delegates to the container's privilege handler, fetched on each call rather than from the
	 * privilegeHandler field, so it does not depend on runRSP.
	 */
	@Override
	public Certificate authenticate(String userName, String password)
			throws RemoteException, AccessDeniedException {
		return RSPContainerHelper.getPrivilegeHandler(true).authenticate(
				userName, password);
	}

	@Override
	public boolean invalidateSession(Certificate certificate)
			throws RemoteException {
		return RSPContainerHelper.getPrivilegeHandler(true).invalidateSession(
				certificate);
	}

	@Override
	public void isCertificateValid(Certificate certificate)
			throws RemoteException, PrivilegeException {
		RSPContainerHelper.getPrivilegeHandler(true).isCertificateValid(
				certificate);
	}

	/**
	 * Builds the observer and asks the privilege handler whether the certificate may perform it as
	 * an action; an exception there aborts before anything is stored. The observer is then added
	 * to the set for clientHandlerId, created on first use, and since the set is a HashSet an
	 * equal observer is not added twice.
	 */
	@Override
	public synchronized void addRMIObserver(String clientHandlerId,
			RMIAgentObserver rmiAgentObserver, Certificate certificate)
			throws RemoteException {
		// A missing certificate is rejected before any privilege lookup.
		if (certificate == null) {
			throw new RSPException(
					"Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}
		RmiRemoteObserver rmiRemoteObserver = buildRemoteObserver(certificate,
				clientHandlerId, rmiAgentObserver);
		RSPContainerHelper.getPrivilegeHandler(true).actionAllowed(certificate,
				rmiRemoteObserver);

		Collection<RmiRemoteObserver> coll = observersMap.get(clientHandlerId);
		if (coll == null) {
			coll = new HashSet<RmiRemoteObserver>();
			observersMap.put(clientHandlerId, coll);
		}
		coll.add(rmiRemoteObserver);
		logger.info("Registered " + rmiRemoteObserver);
	}

	/**
	 * The default gives no selectors, so isObservable accepts every observable for observers built
	 * here; a subclass can override this to attach selectors.
	 */
	protected RmiRemoteObserver buildRemoteObserver(Certificate certificate,
			String clientHandlerId, RMIAgentObserver rmiAgentObserver) {
		List<RSPSelector> selectors = Collections.emptyList();
		return new RmiRemoteObserver(certificate, clientHandlerId,
				rmiAgentObserver, selectors);
	}

	/**
	 * An empty selector list accepts everything; otherwise every selector must accept. Example:
	 * selectors [a, b] with a accepting and b rejecting give false, and any later selectors are
	 * not asked. remoteObserverId is not used here.
	 */
	protected boolean isObservable(RmiRemoteObserver remoteObserver,
			String remoteObserverId, IObservable observable) {
		List<RSPSelector> selectors = remoteObserver.getSelectors();
		if (selectors.isEmpty())
			return true;
		// every selector has to accept the observable
		for (RSPSelector selector : selectors) {
			if (!selector.select(observable))
				return false;
		}
		return true;
	}

	/**
	 * Walks every key and removes each observer whose certificate session matches sessionId, plus,
	 * in multi-session mode, whose user equals the thread's current user; keys left empty are
	 * removed too.
	 */
	@Override
	public synchronized void removeClientsForSession(String sessionId) {
		boolean notifyClient = false;
		Iterator<Map.Entry<String, Collection<RmiRemoteObserver>>> theMap = observersMap
				.entrySet().iterator();
		while (theMap.hasNext()) {
			Map.Entry<String, Collection<RmiRemoteObserver>> entry = theMap
					.next();
			Collection<RmiRemoteObserver> coll = entry.getValue();
			Iterator<RmiRemoteObserver> iterator = coll.iterator();
			while (iterator.hasNext()) {
				RmiRemoteObserver observer = iterator.next();

				// Read again for each observer, so a configuration change takes effect within the
				// walk.
				if (RSPConfig.getPropertyBool(getClass().getName(),
						"isMultiSessionEnable", null)) {
					if ((observer.getCertificate().getUsername()
							.equals(CertificateThreadLocal.get().getUsername()))
							&& (observer.getCertificate().getSessionId()
									.equals(sessionId))) {
						logger.warn("Removing observer ("
								+ observer.getRmiAgentObserver().toString()
								+ ") due to Expired Session");

						// notifyClient spans the whole map walk, so only the first matching
						// observer met gets SESSION_EXPIRE and later matches are dropped silently.
						// Example: A holds o1 (s1) and o2 (s2), B holds o3 (s1), sessionId s1: if
						// A comes first, o1 is told, o3 is removed without a message, B becomes
						// empty and is removed, and A keeps o2.
						if (!notifyClient) {
							notifyClient = true;
							try {
								ServerStateEvent serverStateEventFlag = observer
										.getRmiAgentObserver().serverMsg(
												ServerStateEvent.SESSION_EXPIRE,
												"Session has expired!");
								if (serverStateEventFlag == ServerStateEvent.PONG) {
									logger.info("Client accepted session expire!");
								}
							} catch (RemoteException remoteException) {
								// A failed notification is only logged; the observer is still
								// removed below.
								logger.error(
										"Could not contact RMI Observer for session expiration: "
												+ remoteException
														.getLocalizedMessage(),
										remoteException);
							}
						}
						// Removing through the iterator lets the set change while it is walked.
						iterator.remove();
					}
				} else {
					// Without multi-session mode, a matching session id alone is enough.
					if (observer.getCertificate().getSessionId()
							.equals(sessionId)) {
						logger.warn("Removing observer ("
								+ observer.getRmiAgentObserver().toString()
								+ ") due to Expired Session");

						if (!notifyClient) {
							notifyClient = true;
							try {
								ServerStateEvent serverStateEventFlag = observer
										.getRmiAgentObserver().serverMsg(
												ServerStateEvent.SESSION_EXPIRE,
												"Session has expired!");
								if (serverStateEventFlag == ServerStateEvent.PONG) {
									logger.info("Client accepted session expire!");
								}
							} catch (RemoteException remoteException) {
								logger.error(
										"Could not contact RMI Observer for session expiration: "
												+ remoteException
														.getLocalizedMessage(),
										remoteException);
							}
						}
						iterator.remove();
					}
				}
			}
			// Removes the whole key through the entry iterator once its set is empty.
			if (coll.isEmpty()) {
				theMap.remove();
			}
		}
	}

	/**
	 * Unlike addRMIObserver, only checks that the certificate is valid, not an action permission.
	 * Looks for entries under remoteObserverId whose agent equals the given one; a missing key or
	 * no match is only logged.
	 */
	@Override
	public synchronized void removeRMIObserver(String remoteObserverId,
			RMIAgentObserver rmiAgentObserver, Certificate certificate)
			throws RemoteException {
		if (certificate == null) {
			throw new RSPException(
					"Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}
		RSPContainerHelper.getPrivilegeHandler(true).isCertificateValid(
				certificate);

		Collection<RmiRemoteObserver> coll = observersMap
				.get(remoteObserverId);
		if (coll == null) {
			logger.error("RMIAgentObserver " + rmiAgentObserver
					+ " is not registered!");
			return;
		}
		RmiRemoteObserver hit = null;
		Iterator<RmiRemoteObserver> iterator = coll.iterator();
		while (iterator.hasNext()) {
			RmiRemoteObserver remoteObserver = iterator.next();
			if (!remoteObserver.getRmiAgentObserver().equals(rmiAgentObserver))
				continue;

			// A matching agent registered with another certificate throws PrivilegeException
			// instead of being removed.
			if (!remoteObserver.getCertificate().equals(certificate))
				throw new PrivilegeException("Caller Certificate "
						+ certificate + " and Observer " + rmiAgentObserver
						+ " do no match registered Certificate "
						+ remoteObserver.getCertificate() + " and Observer "
						+ remoteObserver.getRmiAgentObserver());
			hit = remoteObserver;
			// Without multi-session mode the first matching agent is removed and the loop ends. In
			// multi-session mode it is removed only if its user equals the thread's current user;
			// otherwise hit is still set and the search goes on.
			if (!RSPConfig.getPropertyBool(getClass().getName(),
					"isMultiSessionEnable", null)) {
				iterator.remove();
				break;
			} else {
				if (remoteObserver.getCertificate().getUsername()
						.equals(CertificateThreadLocal.get().getUsername())) {
					iterator.remove();
					break;
				}
			}
		}
		if (hit == null) {
			logger.error("RMIAgentObserver " + rmiAgentObserver
					+ " is not registered!");
		} else {
			logger.info("Unregistered " + hit);
		}
	}

	/**
	 * For each observer under remoteObserverId that accepts the observable, an invalid session
	 * removes it without any remote call. Otherwise it is pinged, a reply other than PONG is only
	 * logged, and the update is forwarded. A RemoteException unregisters the observer, while any
	 * other exception is logged and the loop moves on. update, remove, add and handleException
	 * follow this pattern, and the list methods add per-observer filtering.
	 */
	@Override
	public synchronized void update(String remoteObserverId,
			IObservable observable) {
		Collection<RmiRemoteObserver> coll = observersMap
				.get(remoteObserverId);
		if (coll == null)
			return;

		Iterator<RmiRemoteObserver> iterator = coll.iterator();
		while (iterator.hasNext()) {
			RmiRemoteObserver remoteObserver = iterator.next();
			// Observers that do not accept the observable are skipped without being pinged or
			// checked for session validity.
			if (!isObservable(remoteObserver, remoteObserverId, observable))
				continue;
			RMIAgentObserver rmiAgentObserver = remoteObserver
					.getRmiAgentObserver();
			try {
				String sessionId = remoteObserver.getCertificate()
						.getSessionId();
				// The session is checked before the ping, so no remote call is made to an observer
				// whose session has ended.
				if (!privilegeHandler.isSessionIdValid(sessionId)) {
					iterator.remove();
					logger.error("Removing observer ("
							+ rmiAgentObserver.toString()
							+ ") due to Expired Session");

				} else {
					// The ping is a separate remote call made before each forwarded change; a
					// missing PONG does not stop the forward.
					ServerStateEvent serverStateEventFlag = rmiAgentObserver
							.serverMsg(ServerStateEvent.PING, "Hello");
					if (serverStateEventFlag != ServerStateEvent.PONG) {
						logger.error("Did not receive " + ServerStateEvent.PONG
								+ " from client " + rmiAgentObserver);
					}
					// In multi-session mode only observers of the user on the current thread get
					// the change; the others stay registered but receive nothing this time.
					if (RSPConfig.getPropertyBool(getClass().getName(),
							"isMultiSessionEnable",
							null)) {
						if ((remoteObserver.getCertificate().getUsername()
								.equals(CertificateThreadLocal.get()
										.getUsername()))) {
							rmiAgentObserver.update(remoteObserverId,
									observable);
						}
					} else {
						rmiAgentObserver.update(remoteObserverId, observable);
					}
				}
			} catch (RemoteException remoteException) {
				// A failure in either the ping or the forward unregisters the observer.
				iterator.remove();
				logger.error(
						"Removing observer ("
								+ rmiAgentObserver.toString()
								+ ") due to RemoteException in the update process of key "
								+ remoteObserverId);
				logger.error(remoteException, remoteException);
			} catch (Exception exception) {
				// Exceptions other than RemoteException keep the observer registered.
				logger.error("Unhandled ClientUpdate Exception occurred while updating of "
						+ observable.getLocator().toString());
				logger.error(exception, exception);
			}
		}
	}

	/**
	 * Same steps as update, but each observer gets its own filtered sublist built in
	 * observableList. An observer is not skipped when its sublist is empty, so it is still pinged
	 * and sent an empty list. Example: observables [x, y, z] and selectors accepting x and z send
	 * [x, z].
	 */
	@Override
	public synchronized void updateAll(String remoteObserverId,
			List<? extends IObservable> observables) {
		Collection<RmiRemoteObserver> coll = observersMap
				.get(remoteObserverId);
		if (coll == null)
			return;

		// One buffer is reused for every observer and is sized to the input, so filling it never
		// needs to grow it.
		List<IObservable> observableList = new ArrayList<IObservable>(
				observables.size());
		Iterator<RmiRemoteObserver> iterator = coll.iterator();
		while (iterator.hasNext()) {
			RmiRemoteObserver remoteObserver = iterator.next();
			for (IObservable observable : observables) {
				if (isObservable(remoteObserver, remoteObserverId, observable))
					observableList.add(observable);
			}
			RMIAgentObserver rmiAgentObserver = remoteObserver
					.getRmiAgentObserver();
			try {
				String sessionId = remoteObserver.getCertificate()
						.getSessionId();
				// The sublist was already built at this point even for an observer that is now
				// removed; the finally block discards it.
				if (!privilegeHandler.isSessionIdValid(sessionId)) {
					iterator.remove();
					logger.error("Removing observer ("
							+ rmiAgentObserver.toString()
							+ ") due to Expired Session");
				} else {
					ServerStateEvent serverStateEventFlag = rmiAgentObserver
							.serverMsg(ServerStateEvent.PING, "Hello");
					if (serverStateEventFlag != ServerStateEvent.PONG) {
						logger.error("Did not receive " + ServerStateEvent.PONG
								+ " from client " + rmiAgentObserver);
					}
					if (RSPConfig.getPropertyBool(getClass().getName(),
							"isMultiSessionEnable",
							null)) {
						if ((remoteObserver.getCertificate().getUsername()
								.equals(CertificateThreadLocal.get()
										.getUsername()))) {
							rmiAgentObserver.updateAll(remoteObserverId,
									observableList);
						}
					} else {
						rmiAgentObserver.updateAll(remoteObserverId,
								observableList);
					}
				}

			} catch (RemoteException remoteException) {
				iterator.remove();
				logger.error(
						"Removing observer ("
								+ rmiAgentObserver.toString()
								+ ") due to RemoteException in the update process of key "
								+ remoteObserverId);
				logger.error(remoteException, remoteException);
			} catch (Exception exception) {
				logger.error("Unhandled ClientUpdate Exception occurred:");
				logger.error(exception, exception);
			} finally {
				// Clearing in finally, on every path including removal and exceptions, keeps one
				// observer's selection from leaking into the next.
				observableList.clear();
			}
		}
	}

	/**
	 * Forwards a single removal, following the steps of update with rmiAgentObserver.remove as the
	 * forwarded call.
	 */
	@Override
	public synchronized void remove(String remoteObserverId,
			IObservable observable) {
		Collection<RmiRemoteObserver> coll = observersMap
				.get(remoteObserverId);
		if (coll == null)
			return;

		Iterator<RmiRemoteObserver> iterator = coll.iterator();
		while (iterator.hasNext()) {
			RmiRemoteObserver remoteObserver = iterator.next();
			if (!isObservable(remoteObserver, remoteObserverId, observable))
				continue;
			RMIAgentObserver rmiAgentObserver = remoteObserver
					.getRmiAgentObserver();
			try {
				String sessionId = remoteObserver.getCertificate()
						.getSessionId();
				if (!privilegeHandler.isSessionIdValid(sessionId)) {
					iterator.remove();
					logger.error("Removing observer ("
							+ rmiAgentObserver.toString()
							+ ") due to Expired Session");
				} else {
					ServerStateEvent serverStateEventFlag = rmiAgentObserver
							.serverMsg(ServerStateEvent.PING, "Hello");
					if (serverStateEventFlag != ServerStateEvent.PONG) {
						logger.error("Did not receive " + ServerStateEvent.PONG
								+ " from client " + rmiAgentObserver);
					}
					if (RSPConfig.getPropertyBool(getClass().getName(),
							"isMultiSessionEnable",
							null)) {
						if ((remoteObserver.getCertificate().getUsername()
								.equals(CertificateThreadLocal.get()
										.getUsername()))) {
							rmiAgentObserver.remove(remoteObserverId,
									observable);
						}
					} else {
						rmiAgentObserver.remove(remoteObserverId, observable);
					}

				}
			} catch (RemoteException remoteException) {
				iterator.remove();
				logger.error(
						"Removing observer ("
								+ rmiAgentObserver.toString()
								+ ") due to RemoteException in the update process of key "
								+ remoteObserverId);
				logger.error(remoteException, remoteException);
			} catch (Exception exception) {
				logger.error("Unhandled ClientUpdate Exception occurred while updating "
						+ observable.getLocator().toString());
				logger.error(exception, exception);
			}
		}
	}

	/**
	 * List form of remove, built like updateAll: a per-observer filtered list that is cleared in
	 * finally.
	 */
	@Override
	public synchronized void removeAll(String remoteObserverId,
			List<? extends IObservable> observables) {
		Collection<RmiRemoteObserver> coll = observersMap
				.get(remoteObserverId);
		if (coll == null)
			return;

		List<IObservable> observableList = new ArrayList<IObservable>(
				observables.size());
		Iterator<RmiRemoteObserver> iterator = coll.iterator();
		while (iterator.hasNext()) {
			RmiRemoteObserver remoteObserver = iterator.next();
			for (IObservable observable : observables) {
				if (isObservable(remoteObserver, remoteObserverId, observable))
					observableList.add(observable);
			}
			RMIAgentObserver rmiAgentObserver = remoteObserver
					.getRmiAgentObserver();
			try {
				String sessionId = remoteObserver.getCertificate()
						.getSessionId();
				if (!privilegeHandler.isSessionIdValid(sessionId)) {
					iterator.remove();
					logger.error("Removing observer ("
							+ rmiAgentObserver.toString()
							+ ") due to Expired Session");
				} else {
					ServerStateEvent serverStateEventFlag = rmiAgentObserver
							.serverMsg(ServerStateEvent.PING, "Hello");
					if (serverStateEventFlag != ServerStateEvent.PONG) {
						logger.error("Did not receive " + ServerStateEvent.PONG
								+ " from client " + rmiAgentObserver);
					}
					if (RSPConfig.getPropertyBool(getClass().getName(),
							"isMultiSessionEnable",
							null)) {
						if ((remoteObserver.getCertificate().getUsername()
								.equals(CertificateThreadLocal.get()
										.getUsername()))) {
							rmiAgentObserver.removeAll(remoteObserverId,
									observableList);
						}
					} else {
						rmiAgentObserver.removeAll(remoteObserverId,
								observableList);
					}
				}

			} catch (RemoteException remoteException) {
				iterator.remove();
				logger.error(
						"Removing observer ("
								+ rmiAgentObserver.toString()
								+ ") due to RemoteException in the update process of key "
								+ remoteObserverId);
				logger.error(remoteException, remoteException);
			} catch (Exception exception) {
				logger.error("Unhandled ClientUpdate Exception occurred:");
				logger.error(exception, exception);
			} finally {
				observableList.clear();
			}
		}
	}

	/**
	 * Forwards a single addition, following the steps of update with rmiAgentObserver.add as the
	 * forwarded call.
	 */
	@Override
	public synchronized void add(String remoteObserverId,
			IObservable observable) {
		Collection<RmiRemoteObserver> coll = observersMap
				.get(remoteObserverId);
		if (coll == null)
			return;

		Iterator<RmiRemoteObserver> iterator = coll.iterator();
		while (iterator.hasNext()) {
			RmiRemoteObserver remoteObserver = iterator.next();
			if (!isObservable(remoteObserver, remoteObserverId, observable))
				continue;
			RMIAgentObserver rmiAgentObserver = remoteObserver
					.getRmiAgentObserver();
			try {
				String sessionId = remoteObserver.getCertificate()
						.getSessionId();
				if (!privilegeHandler.isSessionIdValid(sessionId)) {
					iterator.remove();
					logger.error("Removing observer ("
							+ rmiAgentObserver.toString()
							+ ") due to Expired Session");
				} else {
					ServerStateEvent serverStateEventFlag = rmiAgentObserver
							.serverMsg(ServerStateEvent.PING, "Hello");
					if (serverStateEventFlag != ServerStateEvent.PONG) {
						logger.error("Did not receive " + ServerStateEvent.PONG
								+ " from client " + rmiAgentObserver);
					}
					if (RSPConfig.getPropertyBool(getClass().getName(),
							"isMultiSessionEnable",
							null)) {
						if ((remoteObserver.getCertificate().getUsername()
								.equals(CertificateThreadLocal.get()
										.getUsername()))) {
							rmiAgentObserver.add(remoteObserverId, observable);
						}
					} else {
						rmiAgentObserver.add(remoteObserverId, observable);
					}

				}

			} catch (RemoteException remoteException) {
				iterator.remove();
				logger.error(
						"Removing observer ("
								+ rmiAgentObserver.toString()
								+ ") due to RemoteException in the update process of key "
								+ remoteObserverId);
				logger.error(remoteException, remoteException);
			} catch (Exception exception) {
				logger.error("Unhandled ClientUpdate Exception in the update process of "
						+ observable.getLocator().toString());
				logger.error(exception, exception);
			}
		}
	}

	/**
	 * List form of add, built like updateAll, including sending an empty list to observers that
	 * accept none of the observables.
	 */
	@Override
	public synchronized void addAll(String remoteObserverId,
			List<? extends IObservable> observables) {
		Collection<RmiRemoteObserver> coll = observersMap
				.get(remoteObserverId);
		if (coll == null)
			return;

		List<IObservable> observableList = new ArrayList<IObservable>(
				observables.size());
		Iterator<RmiRemoteObserver> iterator = coll.iterator();
		while (iterator.hasNext()) {
			RmiRemoteObserver remoteObserver = iterator.next();
			for (IObservable observable : observables) {
				if (isObservable(remoteObserver, remoteObserverId, observable))
					observableList.add(observable);
			}
			RMIAgentObserver rmiAgentObserver = remoteObserver
					.getRmiAgentObserver();
			try {
				String sessionId = remoteObserver.getCertificate()
						.getSessionId();
				if (!privilegeHandler.isSessionIdValid(sessionId)) {
					iterator.remove();
					logger.error("Removing observer ("
							+ rmiAgentObserver.toString()
							+ ") due to Expired Session");
				} else {
					ServerStateEvent serverStateEventFlag = rmiAgentObserver
							.serverMsg(ServerStateEvent.PING, "Hello");
					if (serverStateEventFlag != ServerStateEvent.PONG) {
						logger.error("Did not receive " + ServerStateEvent.PONG
								+ " from client " + rmiAgentObserver);
					}
					if (RSPConfig.getPropertyBool(getClass().getName(),
							"isMultiSessionEnable",
							null)) {
						if ((remoteObserver.getCertificate().getUsername()
								.equals(CertificateThreadLocal.get()
										.getUsername()))) {
							rmiAgentObserver.addAll(remoteObserverId,
									observableList);
						}
					} else {
						rmiAgentObserver.addAll(remoteObserverId,
								observableList);
					}
				}

			} catch (RemoteException remoteException) {
				iterator.remove();
				logger.error(
						"Removing observer ("
								+ rmiAgentObserver.toString()
								+ ") due to RemoteException in the update process of key "
								+ remoteObserverId);
				logger.error(remoteException, remoteException);
			} catch (Exception exception) {
				logger.error("Unhandled ClientUpdate Exception occurred:");
				logger.error(exception, exception);
			} finally {
				observableList.clear();
			}
		}
	}

	/**
	 * Forwards an input change as a filtered list per observer, following the steps of updateAll.
	 */
	@Override
	public synchronized void inputChanged(String remoteObserverId,
			List<? extends IObservable> observables) {
		Collection<RmiRemoteObserver> coll = observersMap
				.get(remoteObserverId);
		if (coll == null)
			return;

		List<IObservable> observableList = new ArrayList<IObservable>(
				observables.size());
		Iterator<RmiRemoteObserver> iterator = coll.iterator();
		while (iterator.hasNext()) {
			RmiRemoteObserver remoteObserver = iterator.next();
			for (IObservable observable : observables) {
				if (isObservable(remoteObserver, remoteObserverId, observable))
					observableList.add(observable);
			}
			RMIAgentObserver rmiAgentObserver = remoteObserver
					.getRmiAgentObserver();
			try {
				String sessionId = remoteObserver.getCertificate()
						.getSessionId();
				if (!privilegeHandler.isSessionIdValid(sessionId)) {
					iterator.remove();
					logger.error("Removing observer ("
							+ rmiAgentObserver.toString()
							+ ") due to Expired Session");
				} else {
					ServerStateEvent serverStateEventFlag = rmiAgentObserver
							.serverMsg(ServerStateEvent.PING, "Hello");
					if (serverStateEventFlag != ServerStateEvent.PONG) {
						logger.error("Did not receive " + ServerStateEvent.PONG
								+ " from client " + rmiAgentObserver);
					}
					if (RSPConfig.getPropertyBool(getClass().getName(),
							"isMultiSessionEnable",
							null)) {
						if ((remoteObserver.getCertificate().getUsername()
								.equals(CertificateThreadLocal.get()
										.getUsername()))) {
							rmiAgentObserver.inputChanged(remoteObserverId,
									observableList);
						}
					} else {
						rmiAgentObserver.inputChanged(remoteObserverId,
								observableList);
					}
				}

			} catch (RemoteException remoteException) {
				iterator.remove();
				logger.error(
						"Removing observer ("
								+ rmiAgentObserver.toString()
								+ ") due to RemoteException in the update process of key "
								+ remoteObserverId);
				logger.error(remoteException, remoteException);
			} catch (Exception exception) {
				logger.error("Unhandled ClientUpdate Exception occurred:");
				logger.error(exception, exception);
			} finally {
				observableList.clear();
			}
		}
	}

	/**
	 * Sends an exception to every registered observer regardless of key, with the same session,
	 * ping and multi-session rules as update. The walk is over the copy from getAllObservers, so
	 * removals need separate handling.
	 */
	@Override
	public synchronized void handleException(Exception e) {
		for (Iterator<RmiRemoteObserver> iterator = this.getAllObservers()
				.iterator(); iterator.hasNext();) {
			RmiRemoteObserver rmiObserver = iterator.next();
			RMIAgentObserver observer = rmiObserver.getRmiAgentObserver();
			try {
				String sessionId = rmiObserver.getCertificate().getSessionId();
				if (!privilegeHandler.isSessionIdValid(sessionId)) {
					iterator.remove();
					// iterator.remove only drops the observer from the copy; this call takes it
					// out of every set in observersMap, and without it the observer would stay
					// registered.
					removeObserverFromMap(rmiObserver);
					logger.error("Removing observer ("
							+ observer.toString()
							+ ") due to Expired Session");
				} else {
					ServerStateEvent serverStateEventFlag = observer
							.serverMsg(ServerStateEvent.PING, "Hello");
					if (serverStateEventFlag != ServerStateEvent.PONG) {
						logger.error("Did not receive " + ServerStateEvent.PONG
								+ " from client " + observer);
					}
					if (RSPConfig.getPropertyBool(getClass().getName(),
							"isMultiSessionEnable",
							null)) {
						if ((rmiObserver.getCertificate().getUsername()
								.equals(CertificateThreadLocal.get()
										.getUsername()))) {
							observer.handleException(e);
						}
					} else {
						observer.handleException(e);
					}
				}
			} catch (RemoteException re) {
				iterator.remove();
				removeObserverFromMap(rmiObserver);
				logger.error("Removing observer ("
						+ observer.toString()
						+ ") due to RemoteException in the update process");
				logger.error(re, re);
			} catch (Exception ex) {
				logger.error("Unhandled ClientUpdate Exception occurred:");
				logger.error(ex, ex);
			}
		}
	}

	/**
	 * Replaces the observer map, dropping any earlier registrations, and checks configuration
	 * without touching the registry. Both addresses must resolve through InetAddress.getByName and
	 * the registry port must lie in 0 to 65535; each failure throws the exception built by
	 * RSPMessages naming the key and value. Returns true when every check passes.
	 */
	@Override
	public boolean initializeRSP() {
		observersMap = new HashMap<String, Collection<RmiRemoteObserver>>();
		String host = RSPConfig.getProperty(
				RMIClientHandlerImpl.class.getName(),
				"registry.address", "localhost");
		int port = RSPConfig.getPropertyInt(
				RMIClientHandlerImpl.class.getName(),
				"registry.port", 40499);
		String hostIp = RSPConfig.getProperty(
				RMIClientHandlerImpl.class.getName(), "host.address", "localhost");
		try {
			InetAddress.getByName(host);
		} catch (Exception e) {
			String exMsg = RSPMessages
					.getString("rsp.rmi.illegal.hostaddress");
			throw RSPMessages.newMissingConfigurationException(
					RMIClientHandlerImpl.class, "registry.address", host,
					exMsg);
		}
		try {
			InetAddress.getByName(hostIp);
		} catch (Exception e) {
			String exMsg = RSPMessages
					.getString("rsp.rmi.illegal.hostaddress");
			throw RSPMessages.newMissingConfigurationException(
					RMIClientHandlerImpl.class, "host.address", hostIp, exMsg);
		}
		// Example: 40499 passes, while -1 or 70000 fail. The export port used by the constructor
		// is not checked here.
		if (port < 0 || port > 65535) {
			String exMsg = RSPMessages.getString("rsp.rmi.illegal.port");
			throw RSPMessages.newMissingConfigurationException(
					RMIClientHandlerImpl.class, "registry.port",
					String.valueOf(port), exMsg);
		}
		return true;
	}

	/**
	 * Reads the settings again and fetches the privilege handler used by the notification methods.
	 * It then sets RMI system properties, obtains or creates the registry, clears stale bindings
	 * and rebinds the handlers. Registering with the client updater is the last step. Any
	 * exception becomes a RuntimeException, and handlers bound before the failure stay bound with
	 * their fields set.
	 */
	@Override
	public boolean runRSP() {
		privilegeHandler = RSPContainerHelper.getPrivilegeHandler(true);

		String host = RSPConfig.getProperty(
				RMIClientHandlerImpl.class.getName(),
				"registry.address", "localhost");
		int port = RSPConfig.getPropertyInt(
				RMIClientHandlerImpl.class.getName(),
				"registry.port", 40499);
		String hostIp = RSPConfig.getProperty(
				RMIClientHandlerImpl.class.getName(), "host.address", "localhost");
		boolean createRegistry = RSPConfig.getPropertyBool(
				RMIClientHandlerImpl.class.getName(),
				"server.createRegistry", false);

		// Sets the host name that RMI advertises in remote references, so clients connect to
		// hostIp.
		System.setProperty("java.rmi.server.hostname", hostIp);
		// Makes RMI use dynamic proxies instead of looking for generated stub classes.
		System.setProperty("java.rmi.server.ignoreStubClasses", Boolean.TRUE.toString());

		try {
			// The global socket factory can be set only once per JVM and setting it again throws,
			// so an already installed factory is kept.
			if (RMISocketFactory.getSocketFactory() == null) {
				RMISocketFactory.setSocketFactory(new FeatherliteRmiSocketFactory(
						hostIp));
			}
			logger.info("SecurityManger: "
					+ System.getSecurityManager());
			Registry registry;
			// With server.createRegistry the registry is created in this JVM on port, and host is
			// used only for logging. Otherwise a reference to an existing registry at host:port is
			// obtained, which does not contact it until the first call.
			if (createRegistry) {
				logger.info("Creating RMI registry on " + host + ":" + port
						+ "...");
				registry = LocateRegistry.createRegistry(port);
			} else {
				logger.info("Locating RMI registry on " + host + ":" + port
						+ "...");
				registry = LocateRegistry.getRegistry(host, port);
			}
			logger.info("Using RMI registry on " + host + ":" + port + " --> "
					+ registry);

			// Must run before the rebinds; it is also the first call that actually contacts a
			// located registry.
			removeStaleRemoteObjects(registry);

			logger.info("Binding remote stubs...");
			RMIQueryHandlerImpl localQueryHandler = new RMIQueryHandlerImpl();
			registry.rebind("QueryHandler", localQueryHandler);
			// Each field is assigned only after its rebind succeeds, which is what shutdownRSP
			// checks.
			queryHandler = localQueryHandler;
			logger.info("QueryHandler bound");
			RMIServiceHandlerImpl localServiceHandler = new RMIServiceHandlerImpl();
			registry.rebind("ServiceHandler",
					localServiceHandler);
			serviceHandler = localServiceHandler;
			logger.info("ServiceHandler bound");
			// This object was already exported by its constructor, so it can be bound directly.
			registry.rebind("ClientHandler", this);
			clientHandlerBound = true;
			logger.info("ClientHandler bound");
			logger.info("Bound remote stubs");

			// Not bound in the registry; clients reach it only through the file methods of this
			// object.
			filePartHandler = new RmiFileHandler();

			WrapperFactoryImpl localWrapperFactoryImpl = new WrapperFactoryImpl();
			// Bound under the interface's simple name; removeStaleRemoteObjects does not look at
			// this name, so rebind replaces any earlier object.
			registry.rebind(WrapperFactory.class.getSimpleName(),
					localWrapperFactoryImpl);
			wrapperFactory = localWrapperFactoryImpl;

			WebClientHandlerImpl localWebClientHandlerImpl = new WebClientHandlerImpl();
			registry.rebind(WebClientHandler.class.getSimpleName(),
					localWebClientHandlerImpl);
			webClientHandler = localWebClientHandlerImpl;

			// Registering this object lets the client updater call update, add, remove and the
			// other notification methods.
			RSPContainerHelper.getClientUpdateHandler(true).getClientUpdater()
					.addClientHandler(this);
			RSPContainerHelper.getClientUpdateHandler(true).getClientUpdater()
					.addClientHandler(localWebClientHandlerImpl);
			return true;

		} catch (Exception e) {
			throw new RuntimeException("Exception while running RMI: "
					+ e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Handles only the three fixed handler names. For each, the current stub is looked up,
	 * force-unexported and then unbound; failures of either step are logged and do not stop the
	 * loop. A failure in list or lookup propagates to runRSP.
	 */
	protected void removeStaleRemoteObjects(Registry registry)
			throws RemoteException, AccessException, NotBoundException {
		String[] boundObjects = registry.list();
		logger.info("Looking for stale RSP Remote objects...");
		for (String boundObject : boundObjects) {
			logger.info("Object bound: " + boundObject);
			if (boundObject.equals("QueryHandler")
					|| boundObject.equals("ServiceHandler")
					|| boundObject.equals("ClientHandler")) {
				logger.warn(boundObject + " is still bound. Unbinding...");
				Remote remote = registry.lookup(boundObject);
				try {
					UnicastRemoteObject.unexportObject(remote, true);
				} catch (Exception ex) {
					logger.error("Error unexporting: " + ex.getMessage());
				}
				try {
					registry.unbind(boundObject);
				} catch (Exception ex) {
					logger.error("Error unbinding: " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Sends SHUTDOWN to every observer from a copy, logging failures one observer at a time, then
	 * unregisters this object and the web client handler from the updater. Registry bindings and
	 * the observer map are left in place; shutdownRSP removes the bindings.
	 */
	@Override
	public boolean stopRSP() {
		if (observersMap != null) {
			for (RmiRemoteObserver observer : this.getAllObservers()) {
				try {
					observer.getRmiAgentObserver().serverMsg(
							ServerStateEvent.SHUTDOWN, "Shutting Down!");
				} catch (Exception ex) {
					logger.error("Error while informing client of shutdown");
					logger.error(ex, ex);
				}
			}
		}
		// If the updater is null, neither handler is removed and the method still returns true.
		ClientUpdater updater = RSPContainerHelper.getClientUpdateHandler(true)
				.getClientUpdater();
		if (updater != null) {
			updater.removeClientHandler(this);
			if (webClientHandler != null) {
				updater.removeClientHandler(webClientHandler);
			}
		}
		return true;
	}

	/**
	 * <p>
	 * Convenience method that returns a copy of all observers regardless of
	 * observerKey
	 * </p>
	 * 
	 * @return Set<RmiRemoteObserver>
	 */
	@SuppressWarnings("unchecked")
	protected Set<RmiRemoteObserver> getAllObservers() {
		// Copies the value collections, then merges them into a HashSet, so an observer registered
		// under several keys appears once and callers can remove from the result without touching
		// observersMap.
		List<Collection<RmiRemoteObserver>> listToBeCopied = new ArrayList<Collection<RmiRemoteObserver>>(
				this.observersMap.values());
		Set<RmiRemoteObserver> copiedList = new HashSet<RmiRemoteObserver>();
		for (Iterator<Collection<RmiRemoteObserver>> theMap = listToBeCopied
				.iterator(); theMap.hasNext();) {
			Collection<RmiRemoteObserver> entry = theMap.next();
			copiedList.addAll(entry);
		}
		return copiedList;
	}

	/**
	 * Removes the observer from every key's set, not just one, and deletes keys whose set becomes
	 * empty; matching relies on RmiRemoteObserver equality.
	 */
	private void removeObserverFromMap(RmiRemoteObserver rmiObserver) {
		Iterator<Collection<RmiRemoteObserver>> colls = this.observersMap
				.values().iterator();
		while (colls.hasNext()) {
			Collection<RmiRemoteObserver> coll = colls.next();
			coll.remove(rmiObserver);
			if (coll.isEmpty())
				colls.remove();
		}
	}

	/**
	 * Always looks up the registry with getRegistry at host:port. Each handler is unexported and
	 * unbound only if its field shows it was bound, then the field is reset so a second call does
	 * not try again. The first exception is logged and false is returned, leaving later handlers
	 * bound.
	 */
	@Override
	public boolean shutdownRSP() {
		try {
			String host = RSPConfig.getProperty(
					RMIClientHandlerImpl.class.getName(),
					"registry.address", "localhost");
			int port = RSPConfig.getPropertyInt(
					RMIClientHandlerImpl.class.getName(),
					"registry.port", 40499);

			Registry registry = LocateRegistry.getRegistry(host, port);
			logger.info("Using RMI registry on " + host + ":" + port + " --> "
					+ registry);
			logger.info("Removing bindings for remote stubs...");
			if (queryHandler == null) {
				logger.warn("QueryHandler not bound");
			} else {
				unexportAndUnbind(registry, "QueryHandler", queryHandler);
				queryHandler = null;
			}
			if (serviceHandler == null) {
				logger.warn("ServiceHandler not bound");
			} else {
				unexportAndUnbind(registry, "ServiceHandler", serviceHandler);
				serviceHandler = null;
			}
			if (!clientHandlerBound) {
				logger.warn("ClientHandler not bound");
			} else {
				// Unexports this object as well, so no further remote calls reach it.
				unexportAndUnbind(registry, "ClientHandler", this);
				clientHandlerBound = false;
			}
			if (wrapperFactory != null) {
				unexportAndUnbind(registry, WrapperFactory.class.getSimpleName(), wrapperFactory);
				wrapperFactory = null;
			}
			if (webClientHandler != null) {
				unexportAndUnbind(registry, WebClientHandler.class.getSimpleName(), webClientHandler);
				webClientHandler = null;
			}
			logger.info("Removed bindings for remote stubs.");
			return true;
		} catch (Exception e) {
			logger.error(e, e);
			return false;
		}
	}

	/**
	 * An unexport failure does not prevent the unbind. An unbind failure goes to shutdownRSP's
	 * catch, returns false and skips the remaining handlers.
	 */
	private void unexportAndUnbind(Registry registry, String name, Remote remote)
			throws RemoteException, NotBoundException {
		logger.info("Unexporting " + name + "...");
		try {
			// force=true unexports even while calls are still in progress.
			UnicastRemoteObject.unexportObject(remote, true);
		} catch (Exception e) {
			logger.error("Exception while unexporting " + name + ": " + e);
		}
		registry.unbind(name);
	}

	/**
	 * All three file methods share one guard: a missing certificate throws RSPException, then the
	 * privilege handler must allow the file object as an action before filePartHandler is called.
	 */
	@Override
	public RmiFilePart requestFile(RmiFilePart rmiFilePart,
			Certificate certificate) throws RemoteException {
		if (certificate == null) {
			throw new RSPException(
					"Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}
		RSPContainerHelper.getPrivilegeHandler(true).actionAllowed(certificate,
				rmiFilePart);
		return filePartHandler.requestFile(rmiFilePart);
	}

	/**
	 * The privilege check receives the deletion object itself, so permission can depend on what is
	 * being deleted.
	 */
	@Override
	public boolean deleteFile(RmiFileDeletion rmiFileDeletion,
			Certificate certificate) throws RemoteException {
		if (certificate == null) {
			throw new RSPException(
					"Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}
		RSPContainerHelper.getPrivilegeHandler(true).actionAllowed(certificate,
				rmiFileDeletion);
		return filePartHandler.deleteFile(rmiFileDeletion);
	}

	/**
	 * Passes each incoming part to filePartHandler after the same certificate and action checks as
	 * requestFile.
	 */
	@Override
	public void handleFilePart(RmiFilePart rmiFilePart, Certificate certificate)
			throws RemoteException {
		if (certificate == null) {
			throw new RSPException(
					"Unauthorized remote access. No certificate was provided for the request.",
					"rsp.remoteAccess.missingCertificate");
		}
		RSPContainerHelper.getPrivilegeHandler(true).actionAllowed(certificate,
				rmiFilePart);
		filePartHandler.handleFilePart(rmiFilePart);
	}

}
