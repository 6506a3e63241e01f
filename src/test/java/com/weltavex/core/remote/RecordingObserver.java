/*
 * Records each callback of a remote observer as a string in one blocking queue, so a test can
 * register it with the server and wait for a given event. Object callbacks append "action:id" per
 * object, exceptions append their text and server messages append their state. await drains the
 * queue until a match or a timeout, and the events it polls on the way are discarded, so they are
 * gone for a later await.
 */
package com.weltavex.core.remote;

import com.weltavex.core.base.RMIAgentObserver;
import com.weltavex.core.base.ServerStateEvent;
import com.weltavex.core.base.model.IObservable;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A client's observer, exported on a free port: records "action:id" per observed object and
 * "msg:STATE" per server message.
 */
public class RecordingObserver extends UnicastRemoteObject implements RMIAgentObserver<IObservable> {

	private static final long				serialVersionUID	= 1L;

	/**
	 * Callbacks arrive on RMI threads while the test thread waits in await, hence a thread-safe
	 * queue; it is unbounded, so add never blocks the caller.
	 */
	private final BlockingQueue<String>	events				= new LinkedBlockingQueue<String>();

	public RecordingObserver() throws RemoteException {
		// Port 0 lets the RMI runtime pick a free port when the object is exported.
		super(0);
	}

	/** Waits up to timeoutMs for the event, skipping others; true if it came. */
	public boolean await(String event, long timeoutMs) throws InterruptedException {
		// The deadline is fixed once and each poll waits only the time left, so unrelated events
		// don't stretch the wait: with 5000 ms and an unrelated event at 1200 ms, the next poll
		// waits about 3800 ms. A poll that times out returns null, which never equals event, and
		// left then falls to 0 or below.
		long end = System.currentTimeMillis() + timeoutMs;
		for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
			if (event.equals(this.events.poll(left, TimeUnit.MILLISECONDS)))
				return true;
		}
		return false;
	}

	private void record(String action, Collection<? extends IObservable> objects) {
		for (IObservable object : objects)
			this.events.add(action + ":" + object.getId());
	}

	public void update(String key, IObservable changes) {
		this.events.add("update:" + changes.getId());
	}

	public void updateAll(String key, List<IObservable> changes) {
		record("update", changes);
	}

	public void remove(String key, IObservable removed) {
		this.events.add("remove:" + removed.getId());
	}

	public void removeAll(String key, List<IObservable> changes) {
		record("remove", changes);
	}

	public void add(String key, IObservable added) {
		this.events.add("add:" + added.getId());
	}

	public void addAll(String key, List<IObservable> changes) {
		record("add", changes);
	}

	public void inputChanged(String key, Collection<IObservable> changes) {
		record("input", changes);
	}

	public void handleException(Exception ex) {
		this.events.add("exception:" + ex);
	}

	public ServerStateEvent serverMsg(ServerStateEvent state, String message) {
		this.events.add("msg:" + state);
		// Every server message is answered with PONG, whatever its state.
		return ServerStateEvent.PONG;
	}
}
