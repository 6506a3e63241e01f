/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the privilege handler: login, sessions and the access check.
 */
package ch.eitchnet.privilege.handler;

import ch.eitchnet.privilege.helper.ClassHelper;
import ch.eitchnet.privilege.i18n.AccessDeniedException;
import ch.eitchnet.privilege.i18n.PrivilegeException;
import ch.eitchnet.privilege.model.Certificate;
import ch.eitchnet.privilege.model.Restrictable;
import ch.eitchnet.privilege.model.RoleRep;
import ch.eitchnet.privilege.model.UserRep;
import ch.eitchnet.privilege.model.UserState;
import ch.eitchnet.privilege.model.internal.Privilege;
import ch.eitchnet.privilege.model.internal.Role;
import ch.eitchnet.privilege.model.internal.Session;
import ch.eitchnet.privilege.model.internal.User;
import ch.eitchnet.privilege.policy.PrivilegePolicy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Sessions live in sessionMap by session id. The container parameter <code>sessionIdleTime</code> gives
 * the idle time in ms after which a session may be removed (0, the default, means never); removing
 * them is left to the subclass, which holds the sessionCleanerTimer.
 */
public class DefaultPrivilegeHandler implements PrivilegeHandler {

	protected Logger logger = Logger.getLogger(this.getClass());
	protected Map<String, CertificateSessionPair> sessionMap;
	protected PersistenceHandler persistenceHandler;
	protected EncryptionHandler encryptionHandler;
	protected boolean initialized;
	protected long sessionIdleTime;
	protected Timer sessionCleanerTimer;
	private Map<String, PrivilegePolicy> policies;

	/**
	 * A certificate with the session it was issued for.
	 */
	protected static class CertificateSessionPair {
		public final Certificate certificate;
		public final Session session;

		public CertificateSessionPair(Certificate certificate, Session session) {
			this.certificate = certificate;
			this.session = session;
		}
	}

	public void initialize(Map<String, String> parameterMap, EncryptionHandler encryptionHandler,
			PersistenceHandler persistenceHandler, Map<String, Class<PrivilegePolicy>> policyMap) {
		String idleTime = parameterMap.get("sessionIdleTime");
		this.sessionIdleTime = idleTime == null ? 0 : Long.parseLong(idleTime.trim());
		Map<String, PrivilegePolicy> policies = new HashMap<String, PrivilegePolicy>();
		for (Map.Entry<String, Class<PrivilegePolicy>> entry : policyMap.entrySet()) {
			policies.put(entry.getKey(), (PrivilegePolicy) ClassHelper.instantiateClass(entry.getValue().getName()));
		}
		this.policies = policies;
		this.encryptionHandler = encryptionHandler;
		this.persistenceHandler = persistenceHandler;
		this.sessionMap = new ConcurrentHashMap<String, CertificateSessionPair>();
		this.initialized = true;
	}

	/**
	 * @return the certificate of a new session of the user
	 * @throws AccessDeniedException
	 *             if the user does not exist, is not enabled or the password is wrong
	 */
	public Certificate authenticate(String username, String password) throws AccessDeniedException {
		if (username == null || password == null)
			throw new AccessDeniedException("Username and password must be given");
		User user = this.persistenceHandler.getUser(username);
		if (user == null)
			throw new AccessDeniedException("User " + username + " does not exist");
		if (user.getUserState() != UserState.ENABLED)
			throw new AccessDeniedException("User " + username + " is not enabled");
		if (!this.encryptionHandler.convertToHash(password).equals(user.getPasswordHash()))
			throw new AccessDeniedException("Wrong password for user " + username);

		String sessionId = UUID.randomUUID().toString();
		Certificate certificate = new Certificate(sessionId, username, this.encryptionHandler.nextToken(),
				user.getLocale());
		Session session = new Session(sessionId, username, System.currentTimeMillis());
		this.sessionMap.put(sessionId, new CertificateSessionPair(certificate, session));
		this.logger.info("Authenticated: " + session);
		return certificate;
	}

	/**
	 * @return true if the certificate's session existed and is now ended
	 */
	public boolean invalidateSession(Certificate certificate) {
		CertificateSessionPair pair = this.sessionMap.get(certificate.getSessionId());
		if (pair == null || !pair.certificate.equals(certificate))
			return false;
		this.sessionMap.remove(certificate.getSessionId());
		this.logger.info("Invalidated: " + pair.session);
		return true;
	}

	/**
	 * Returns when the certificate belongs to a live session, marking the session as used now.
	 */
	public void isCertificateValid(Certificate certificate) throws PrivilegeException {
		if (certificate == null)
			throw new PrivilegeException("No certificate given");
		CertificateSessionPair pair = this.sessionMap.get(certificate.getSessionId());
		if (pair == null)
			throw new AccessDeniedException("There is no session for " + certificate);
		if (!pair.certificate.equals(certificate))
			throw new AccessDeniedException(certificate + " does not match its session");
		pair.session.setAccessTime(System.currentTimeMillis());
	}

	public boolean isSessionIdValid(String sessionId) {
		return sessionId != null && this.sessionMap.containsKey(sessionId);
	}

	@Override
	public void actionAllowed(Certificate certificate, Restrictable restrictable) throws AccessDeniedException {
		isCertificateValid(certificate);
		User user = this.persistenceHandler.getUser(certificate.getUsername());
		if (user == null)
			throw new AccessDeniedException("User " + certificate.getUsername() + " does not exist");
		String privilegeName = restrictable.getPrivilegeName();
		for (String roleName : user.getRoles()) {
			Role role = this.persistenceHandler.getRole(roleName);
			Privilege privilege = role == null ? null : role.getPrivilegeMap().get(privilegeName);
			if (privilege == null)
				continue;
			PrivilegePolicy policy = this.policies.get(privilege.getPolicy());
			if (policy == null)
				throw new PrivilegeException("Policy " + privilege.getPolicy() + " of privilege " + privilegeName
						+ " is not configured");
			if (policy.actionAllowed(privilege, restrictable))
				return;
		}
		throw new AccessDeniedException("User " + user.getUsername() + " may not access " + privilegeName
				+ " with value " + restrictable.getPrivilegeValue());
	}

	/**
	 * @return the user without its password hash, or null if there is none of that name
	 */
	public UserRep getUser(String username) {
		User user = this.persistenceHandler.getUser(username);
		return user == null ? null : new UserRep(user.getUsername(), new HashSet<String>(user.getRoles()));
	}

	/**
	 * @return the role, or null if there is none of that name
	 */
	public RoleRep getRole(String roleName) {
		Role role = this.persistenceHandler.getRole(roleName);
		return role == null ? null : new RoleRep(role.getName(), new HashSet<String>(role.getPrivilegeMap().keySet()));
	}

	public void stopSessionCleaner() {
		if (this.sessionCleanerTimer != null) {
			this.sessionCleanerTimer.cancel();
			this.sessionCleanerTimer = null;
		}
	}
}
