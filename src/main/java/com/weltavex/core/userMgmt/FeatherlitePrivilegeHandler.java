/*
 * Adapts the privilege library's default handler to the container's component lifecycle.
 * initializeRSP reads the privilege XML from the config path, builds the encryption and
 * persistence handlers and the policy map, initializes the inherited handler, and creates an
 * internal password and its hash. Before the first runRSP, components call
 * authenticateFeatherliteComponent to get their own user and role, created or widened, plus a
 * certificate logged in with the internal password. runRSP opens authenticate and
 * isCertificateValid and starts a SessionCleaner timer that drops idle sessions and notifies the
 * ClientHandler; stopRSP stops the timer and clears the sessions.
 */
package com.weltavex.core.userMgmt;

import ch.eitchnet.privilege.handler.DefaultPrivilegeHandler;
import ch.eitchnet.privilege.handler.EncryptionHandler;
import ch.eitchnet.privilege.handler.PersistenceHandler;
import ch.eitchnet.privilege.helper.ClassHelper;
import ch.eitchnet.privilege.helper.InitializationHelper;
import ch.eitchnet.privilege.helper.XmlHelper;
import ch.eitchnet.privilege.i18n.PrivilegeException;
import ch.eitchnet.privilege.model.Certificate;
import ch.eitchnet.privilege.model.Restrictable;
import ch.eitchnet.privilege.model.UserState;
import ch.eitchnet.privilege.model.internal.Privilege;
import ch.eitchnet.privilege.model.internal.Role;
import ch.eitchnet.privilege.model.internal.Session;
import ch.eitchnet.privilege.model.internal.User;
import ch.eitchnet.privilege.policy.DefaultPrivilege;

import com.weltavex.core.base.RSPComponentLifecycle;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.TransientModelMap;
import com.weltavex.core.base.model.TransientOrderMap;
import com.weltavex.core.base.model.TransientResourceMap;
import com.weltavex.core.base.model.TransientScriptMap;
import com.weltavex.core.base.model.TransientWorkCalendarMap;
import com.weltavex.core.base.model.TransientWorkflowMap;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.i18n.RSPMessages;
import com.weltavex.core.remote.ClientHandler;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.dom4j.Document;
import org.dom4j.Element;

public class FeatherlitePrivilegeHandler extends DefaultPrivilegeHandler
		implements RSPComponentLifecycle {

	private static final long serialVersionUID = 1L;
	public static final String PRIVILEGE_CONFIGURATION_PROP = "privilege.configuration";
	public static final String PRIVILEGE_CONFIGURATION_DEF = "Privilege.xml";
	public static final String FEATHERLITE_PRIVILEGED_ADMIN = "FeatherliteAdmin";
	/**
	 * Set by runRSP and cleared by stopRSP and shutdownRSP; while it is false, authenticate and
	 * isCertificateValid throw a privilege.notrunning RSPException.
	 */
	private boolean run;

	/**
	 * Nothing in this class resets it, not even stopRSP or shutdownRSP, so component users can
	 * only be added before the first runRSP of this instance.
	 */
	private boolean hasRun; // has run once and cannot accept other components

	/**
	 * Hash of internalPassword, computed in initializeRSP and stored in every component user that
	 * authenticateFeatherliteComponent creates.
	 */
	private String internalHash;
	/**
	 * Token from the encryption handler, used only to log component users in through
	 * super.authenticate.
	 */
	private String internalPassword;

	@SuppressWarnings("unchecked")
	@Override
	public Certificate authenticate(String username, String password) {
		// check that PH is running
		if (!this.run) {
			throw new RSPException(
					"PrivilegeHandler has not yet been started, access denied!",
					"privilege.notrunning");
		}
		// The running check comes first, so the library is never asked to log anyone in while the
		// handler is stopped.
		Certificate certificate = super.authenticate(username, password);
		// The property is looked up under this class's name; when it is true, each user gets a
		// private set of element maps held in the container's map of maps.
		if (RSPConfig.getPropertyBool(this.getClass().getName(),
				"isMultiSessionEnable", null)) {
			Map<String, Map<String, ElementMap>> userMap = RSPContainerHelper
					.getElementMapOfMap();
			// The maps are created only the first time a username logs in; later logins of the
			// same user reuse the existing entry, which is keyed by the certificate's username.
			if (userMap.get(certificate.getUsername()) == null) {
				Map<String, ElementMap> map = new HashMap<String, ElementMap>();
				ElementMap tResourceMap = new TransientResourceMap();
				ElementMap tOrderMap = new TransientOrderMap();
				ElementMap tScriptMap = new TransientScriptMap();
				ElementMap tWorkflowMap = new TransientWorkflowMap();
				ElementMap tWorkCalendarMap = new TransientWorkCalendarMap();
				ElementMap tModelMap = new TransientModelMap();
				// Each map is initialized before it is put into userMap, so it is already
				// initialized when it becomes reachable there.
				tResourceMap.initializeRSP();
				tOrderMap.initializeRSP();
				tScriptMap.initializeRSP();
				tWorkflowMap.initializeRSP();
				tWorkCalendarMap.initializeRSP();
				tModelMap.initializeRSP();
				map.put("ResourceMap", tResourceMap);
				map.put("OrderMap", tOrderMap);
				map.put("ScriptMap", tScriptMap);
				map.put("WorkflowMap", tWorkflowMap);
				map.put("WorkCalendarMap", tWorkCalendarMap);
				map.put("ModelMap", tModelMap);
				userMap.put(certificate.getUsername(), map);
			}
		}
		return certificate;
	}

	/**
	 * Certificates are accepted only while running; the validity check itself is done by the
	 * superclass.
	 */
	@Override
	public void isCertificateValid(Certificate certificate)
			throws PrivilegeException {
		// check that PH is running
		if (!this.run) {
			throw new RSPException(
					"PrivilegeHandler has not yet been started, access denied!",
					"privilege.notrunning");
		}
		super.isCertificateValid(certificate);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean initializeRSP() {
		String basePath = RSPContainerHelper.getConfigPath();
		String privilegeConfigFile = RSPConfig.getProperty(
				FeatherlitePrivilegeHandler.class.getName(),
				PRIVILEGE_CONFIGURATION_PROP, PRIVILEGE_CONFIGURATION_DEF);

		// verify config file exists
		File privilegeConfig = new File(basePath + "/" + privilegeConfigFile);
		// A missing file fails startup at once instead of failing later as a parse error; with the
		// default property the file is the config path plus /Privilege.xml.
		if (!privilegeConfig.exists()) {
			throw RSPMessages.newConfigurationFileNotFoundException(
					FeatherlitePrivilegeHandler.class,
					PRIVILEGE_CONFIGURATION_PROP, privilegeConfigFile);
		}

		Document doc = XmlHelper.parseDocument(privilegeConfig);
		Element rootElement = doc.getRootElement();

		// parse encryption handler
		Element containerElement = rootElement.element("Container");
		Element encryptionHandlerElement = containerElement
				.element("EncryptionHandler");
		String encryptionHandlerClassName = encryptionHandlerElement
				.attributeValue("class");
		// The handler implementations are chosen entirely by the class attributes in the XML and
		// are instantiated by name.
		EncryptionHandler encryptionHandler = (EncryptionHandler) ClassHelper
				.instantiateClass(encryptionHandlerClassName);

		// parse persistence handler
		Element persistenceHandlerElement = containerElement
				.element("PersistenceHandler");
		String persistenceHandlerClass = persistenceHandlerElement
				.attributeValue("class");
		PersistenceHandler persistenceHandler = (PersistenceHandler) ClassHelper
				.instantiateClass(persistenceHandlerClass);

		// parse PrivilegePolicies
		Element privilegePolicies = rootElement.element("Policies");
		Map policyMap = InitializationHelper
				.convertToPolicyMap(privilegePolicies);

		// initialize encryption handler
		try {
			Map<String, String> parameterMap = InitializationHelper
					.convertToParameterMap(encryptionHandlerElement
							.element("Parameters"));
			// If this step fails, the error is logged and rethrown as a PrivilegeException, unlike
			// the next two steps, which raise RSPMessages exceptions.
			encryptionHandler.initialize(parameterMap);
		} catch (Exception e) {
			this.logger.error(e, e);
			throw new PrivilegeException("EncryptionHandler "
					+ encryptionHandlerClassName + " could not be initialized");
		}

		// initialize persistence handler
		try {
			Map<String, String> parameterMap = InitializationHelper
					.convertToParameterMap(persistenceHandlerElement
							.element("Parameters"));
			// add basePath to map
			parameterMap.put("basePath", basePath);
			persistenceHandler.initialize(parameterMap);
		} catch (Exception e) {
			this.logger.error(e, e);
			throw RSPMessages
					.newRspMsgEx("Privilege PersistenceHandler "
							+ persistenceHandlerElement
							+ " could not be initialized");
		}

		// try to initialize privilege handler
		try {
			Map<String, String> parameterMap = InitializationHelper
					.convertToParameterMap(containerElement
							.element("Parameters"));
			// Called only after both handlers are initialized, because it receives them ready for
			// use.
			initialize(parameterMap, encryptionHandler, persistenceHandler,
					policyMap);
		} catch (Exception e) {
			this.logger.error(e, e);
			throw RSPMessages.newRspMsgEx("PrivilegeHandler "
					+ FeatherlitePrivilegeHandler.class.getName()
					+ " could not be initialized");
		}

		// create internal password
		this.internalPassword = this.encryptionHandler.nextToken();
		this.internalHash = this.encryptionHandler
				.convertToHash(this.internalPassword);

		return true;

	}

	@Override
	public boolean runRSP() {
		// hasRun is set together with run, so the window for component authentication closes as
		// normal logins open.
		this.hasRun = true;
		this.run = true;
		startSessionCleaner();
		return true;
	}

	@Override
	public boolean stopRSP() {
		stopSessionCleaner();
		this.run = false;
		// The null check covers a stop before the inherited session map exists; clearing it drops
		// every session, including component certificates handed out earlier.
		if (this.sessionMap != null)
			this.sessionMap.clear();
		return true;
	}

	@Override
	public boolean shutdownRSP() {
		// Clearing initialized makes authenticateFeatherliteComponent refuse calls until the
		// handler is initialized again, while hasRun stays set.
		this.run = false;
		this.initialized = false;
		return true;
	}

	/**
	 * Helper method which creates a certificate for the given component. The
	 * component's fully qualified class name is used as the username and a
	 * special user is created granting the privilege needed for the given
	 * restrictable to authenticate
	 * 
	 * @param component
	 * @param restrictable
	 * @return the certificate of the component's special user
	 * 
	 */
	public Certificate authenticateFeatherliteComponent(
			RSPComponentLifecycle component, Restrictable restrictable) {
		// The privilege value is cast to String, so a Restrictable with a non-String value throws
		// ClassCastException here, and a null value grants the whole privilege.
		return authenticateFeatherliteComponent(component,
				restrictable.getPrivilegeName(),
				(String) restrictable.getPrivilegeValue());

	}

	/**
	 * This method gives the Component access to some restrictable in Featherlite
	 * 
	 * @param obj
	 *            the component for which the certificate will be provided for
	 *            it to invoke anything in Featherlite
	 * @param privilegeName
	 *            the name of the privilege to grant
	 * @param privilegeValue
	 *            the value to allow, or null to allow all
	 * @return the certificate of the component's special user
	 */
	public Certificate authenticateFeatherliteComponent(
			RSPComponentLifecycle obj, String privilegeName,
			String privilegeValue) {
		// check initialized
		if (!this.initialized) {
			throw RSPMessages
					.newRspMsgEx("PrivilegeHandler has not yet been initialized!");
		}

		// check state
		if (this.hasRun) {
			throw RSPMessages
					.newRspMsgEx("Can not allow anymore Component authentication as PrivilegeHandler has already once been started! Authenticate earlier in the Featherlite Startup Phase!");
		}

		// a user doesn't exists for the component.
		// Create a dummy user and assign it with appropriate privileges
		String username = obj.getClass().getName();
		String policyName = DefaultPrivilege.class.getSimpleName();
		// Three cases follow: there is no user yet; the user lacks this privilege or asks for all
		// values; or the existing privilege must gain one more allowed value.
		if (this.persistenceHandler.getUser(username) == null) {
			Privilege privilege;
			// A null privilegeValue means allow all: the privilege is created with allAllowed set
			// to true and no lists.
			if (privilegeValue == null) {
				privilege = new Privilege(privilegeName, policyName, true,
						null, null);
			} else {
				Set<String> denyList = Collections.emptySet();
				Set<String> allowList = Collections
						.singleton(privilegeValue);

				privilege = new Privilege(privilegeName, policyName, false,
						denyList, allowList);
			}

			Map<String, Privilege> privilegeMap = new HashMap<String, Privilege>();
			privilegeMap.put(privilegeName, privilege);

			Role role = new Role(username, privilegeMap);

			String userId = RSPContainerHelper.getUniqueId();

			String lastname = username;
			// internalHash ties this user to internalPassword, which logs the user in at the end
			// of this method.
			String firstname = this.internalHash;
			String usernameName = "Created By ";
			String passwordName = FeatherlitePrivilegeHandler.class.getName();
			UserState state = UserState.ENABLED;
			// The user's only role is the same-named role built above.
			Set<String> roles = Collections.singleton(username);
			User user = new User(userId, lastname, firstname, usernameName,
					passwordName, state, roles, Locale.getDefault(),
					new HashMap<String, String>());

			// The role is stored before the user that names it.
			this.persistenceHandler.addOrReplaceRole(role);
			this.persistenceHandler.addOrReplaceUser(user);

			this.logger.info("Created special Featherlite component user "
					+ user + " with role " + role
					+ " for Restrictable value " + privilegeValue);

		} else {
			// else we exist, but we possibly need more permissions
			Role role = this.persistenceHandler.getRole(username);
			Privilege privilege = role.getPrivilegeMap().get(privilegeName);
			// An existing privilege is replaced whole when it is absent or when all values are
			// requested, so an allow-all request overwrites any earlier allow list.
			if (privilege == null || privilegeValue == null) {
				Privilege newPrivilege;
				if (privilegeValue == null) {
					newPrivilege = new Privilege(privilegeName, policyName,
							true, null, null);
				} else {
					Set<String> denyList = Collections.emptySet();
					Set<String> allowList = new HashSet<String>();
					allowList.add(privilegeValue);

					newPrivilege = new Privilege(privilegeName, policyName,
							false, denyList, allowList);
				}

				Map<String, Privilege> privilegeMap = new HashMap<String, Privilege>();
				// Copying and then putting keeps the role's other privileges and replaces only
				// this one; the stored role is replaced by a new object rather than changed.
				privilegeMap.putAll(role.getPrivilegeMap());
				privilegeMap.put(privilegeName, newPrivilege);
				Role newRole = new Role(username, privilegeMap);

				this.persistenceHandler.addOrReplaceRole(newRole);
				this.logger
						.info("Modified special Featherlite component user "
								+ username + " by adding Privilege "
								+ privilegeName + " with allow value "
								+ privilegeValue);

			} else {
				// When the privilege already allows everything, or already lists the value,
				// nothing changes. Example: with an allow list of {orders}, a request for
				// resources gives a new privilege allowing {orders, resources}.
				if (!privilege.isAllAllowed()) {
					if (!privilege.getAllowList().contains(privilegeValue)) {
						Set<String> denyList = Collections.emptySet();
						Set<String> allowList = new HashSet<String>(
								privilege.getAllowList());
						allowList.add(privilegeValue);

						Privilege newPrivilege = new Privilege(privilegeName,
								policyName, false, denyList, allowList);

						Map<String, Privilege> privilegeMap = new HashMap<String, Privilege>();
						privilegeMap.putAll(role.getPrivilegeMap());
						privilegeMap.put(privilegeName, newPrivilege);
						Role newRole = new Role(username, privilegeMap);

						this.persistenceHandler.addOrReplaceRole(newRole);
						this.logger
								.info("Modified special Featherlite component user "
										+ username
										+ " by adding privilege Value "
										+ privilegeValue + " to Privilege "
										+ privilegeName);
					}
				}
			}
		}

		// reuse an existing certificate of the component, otherwise create one
		for (CertificateSessionPair pair : this.sessionMap.values()) {
			// Returns the first session whose certificate belongs to the component user, so
			// repeated calls for one component class reuse that session instead of logging in
			// again.
			if (pair.certificate.getUsername().equals(username)) {
				return pair.certificate;
			}
		}

		// Calls the superclass directly, bypassing this class's running check, which is false
		// during the startup phase this method is limited to.
		return super.authenticate(username, this.internalPassword);
	}

	/**
	 * Starts a timer which removes expired sessions every three minutes
	 */
	public void startSessionCleaner() {
		// if timeout is zero, then sessions are never invalidated
		if (this.sessionIdleTime == 0) {
			this.logger
					.warn("Session Idle time is set to 0. Not starting timer!");
			// No timer is started, so this class never expires sessions by idle time.
			return;
		}

		// start timer to check every three minutes if any session has expired
		this.sessionCleanerTimer = new Timer("SessionCleaner");
		// The first run comes after 180000 ms, then one every 180000 ms, so a session can outlive
		// sessionIdleTime by up to three minutes. Example: with sessionIdleTime 600000 and a last
		// access at timer start, the checks at 540000 and 720000 see idle times of 540000 and
		// 720000, so the session is removed at 720000.
		this.sessionCleanerTimer.schedule(new SessionCleaner(), 60000 * 3, 60000 * 3);
		this.logger.info("Started timer to check for expired sessions every "
				+ Long.toString(180) + "s");
 
	}

	/**
	 * Timer Task which removes sessions that have timed out
	 */
	public class SessionCleaner extends TimerTask {
		@Override
		public void run() {
			try {
				// iterate over sessions checking if timeout long enough
				long now = System.currentTimeMillis();
				// Entries are removed through the iterator so they can be dropped while iterating.
				for (Iterator<Map.Entry<String, CertificateSessionPair>> it = FeatherlitePrivilegeHandler.this.sessionMap
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, CertificateSessionPair> entry = it.next();
					Session session = entry.getValue().session;
					// The comparison is strictly greater, so a session idle for exactly
					// sessionIdleTime survives this run.
					if (now - session.getAccessTime() > FeatherlitePrivilegeHandler.this.sessionIdleTime) {

						// session has timed out, remove it
						logger.warn("Removing expired session: " + session);
						it.remove();

						// notify ClientHandler to remove any client observers
						// we might have
						try {
							ClientHandler clientHandler = RSPContainerHelper
									.getClientHandler(false);
							// A null ClientHandler skips the notification; the session is already
							// removed either way.
							if (clientHandler != null) {
								// In multi-session mode the client handler matches the caller's
								// user, which this timer thread takes from the expired session.
								CertificateThreadLocal.set(entry.getValue().certificate);
								clientHandler.removeClientsForSession(session
										.getSessionId());
								// Reset so that the timer thread does not carry this certificate
								// into later iterations.
								CertificateThreadLocal.set(null);
							}
						} catch (Exception e) {
							// A notification failure is logged for this session and does not stop
							// the loop.
							logger.error(
									"Exception while trying to notify ClientHandler to remove observers for session: "
											+ e.getLocalizedMessage(), e);
						}
					}
				}
			} catch (Exception e) {
				// The outer catch keeps exceptions from escaping run, because an uncaught
				// exception in a TimerTask ends its Timer thread and stops all later cleanups.
				logger.error(e ,e);
			}
		}
	}
}
