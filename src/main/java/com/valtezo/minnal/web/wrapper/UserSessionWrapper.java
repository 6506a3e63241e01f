/*
 * Captures, at construction, a snapshot of one request's connection details (remote address, host,
 * port, protocol, forwarded-for and user-agent headers) together with the session id, formatted
 * creation time, user name and role set. It also keeps the live session so the last-accessed time
 * can be read on demand. Equality and hashing use only the session id, so wrappers built from
 * different requests of the same session count as one entry in a set or map.
 */
package com.valtezo.minnal.web.wrapper;

import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.RSPDateFormat;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class UserSessionWrapper {
  private static final Logger logger = Logger.getLogger(UserSessionWrapper.class);
  
  private HttpSession session;
  
  private String remoteAddr;
  
  private String remoteHost;
  
  private String remotePort;
  
  private String protocol;
  
  private String xForwardedFor;
  
  private String userAgent;
  
  private String sessionId;
  
  private String creationTime;
  
  private String userName;
  
  private Set<String> userRoles;
  
  private RSPDateFormat dateFormat;

  public UserSessionWrapper(HttpServletRequest request, HttpSession session, String userName, Set<String> access) {
    this.session = session;
    this.remoteAddr = request.getRemoteAddr();
    this.remoteHost = request.getRemoteHost();
    // The port is stored as its decimal text, so 8443 becomes "8443".
    this.remotePort = Integer.toString(request.getRemotePort());
    this.protocol = request.getProtocol();
    // Header lookups give null when the request does not carry that header, so these fields may be
    // null.
    this.xForwardedFor = request.getHeader("x-forwarded-for");
    this.userAgent = request.getHeader("user-agent");
    this.sessionId = session.getId();
    this.userName = userName;
    this.userRoles = access;
    this.dateFormat = ISO8601FormatFactory.getInstance().getDateFormat();
    // Creation time is formatted once here; unlike the last-accessed time it is never re-read from
    // the session.
    this.creationTime = this.dateFormat.format(session.getCreationTime());
  }

  public String getRemoteAddr() {
    return this.remoteAddr;
  }

  public String getRemoteHost() {
    return this.remoteHost;
  }

  public String getRemotePort() {
    return this.remotePort;
  }

  public String getProtocol() {
    return this.protocol;
  }

  public String getxForwardedFor() {
    return this.xForwardedFor;
  }

  public String getUserAgent() {
    return this.userAgent;
  }
  
  public String getCreationTime() {
    return this.creationTime;
  }

  public String getSessionId() {
    return this.sessionId;
  }
  
  /**
   * Reads the session each call. An invalidated session throws from getLastAccessedTime, which is
   * logged and turned into the text "(invalid)".
   */
  public String getLastAccessedTime() {
    try {
      return this.dateFormat.format(this.session.getLastAccessedTime());
    } catch (Exception e) {
      logger.error("Session is not valid anymore: "+ e.getLocalizedMessage());
      return "(invalid)";
    }
  }

  public String getName() {
    return this.userName;
  }
  
  public Set<String> getRole() {
    return this.userRoles;
  }

  /**
   * Only the session id feeds the hash, matching equals; with prime 31 and start 1, a null id
   * hashes to 31 and otherwise to 31 plus the id's hash.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.sessionId == null) ? 0 : this.sessionId.hashCode());
    return result;
  }

  /**
   * Two wrappers are equal when they are the same concrete class and their session ids are both
   * null or equal strings.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    UserSessionWrapper other = (UserSessionWrapper) obj;
    if (this.sessionId == null) {
      if (other.sessionId != null)
        return false;
    } else if (!this.sessionId.equals(other.sessionId))
      return false;
    return true;
  }
}
