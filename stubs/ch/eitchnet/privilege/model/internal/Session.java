/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the server side of a login, with the time of its last use.
 */
package ch.eitchnet.privilege.model.internal;

public final class Session {

	private final String sessionId;
	private final String username;
	private final long loginTime;
	private volatile long accessTime;

	public Session(String sessionId, String username, long loginTime) {
		this.sessionId = sessionId;
		this.username = username;
		this.loginTime = loginTime;
		this.accessTime = loginTime;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	/**
	 * @return the time in ms of the last use of this session
	 */
	public long getAccessTime() {
		return this.accessTime;
	}

	public void setAccessTime(long accessTime) {
		this.accessTime = accessTime;
	}

	@Override
	public String toString() {
		return "Session [sessionId=" + this.sessionId + ", username=" + this.username + ", loginTime="
				+ this.loginTime + ", accessTime=" + this.accessTime + "]";
	}
}
