/*
 * Contract for an observable connection: id and name, the lifecycle calls connect, disconnect and
 * reset, a queue that can be sized and cleared, and its state, mode, URI, type and parameters.
 * notifyStateChange is how an implementation records a new state and passes it on to listeners.
 */
package com.weltavex.core.communication;

import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.communication.base.RSPConnectionMode;
import com.weltavex.core.communication.base.RSPConnectionState;

import java.util.Map;

public interface RSPConnection extends IObservable {

	public String getId();
	public String getName();
	public void setId(final String id);
	public void setName(final String name);
	
	public void connect();
	public void disconnect();
	public void reset();
	public void clearQueue();
	public int getQueueSize();

	public void notifyStateChange(final RSPConnectionState rspConnectionState, final String rspConnectionStateMsg);
	public RSPConnectionState getState();
	public String getStateMsg();
	public RSPConnectionMode getMode();
	public void setMode(final RSPConnectionMode rspConnectionMode);
	public String getUri();
	public void updateUri();
	public String getType();
	public Map<String, String> getParameters();
	
}
