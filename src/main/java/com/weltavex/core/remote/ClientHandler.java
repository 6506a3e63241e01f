/*
 * Declares the callbacks that push changed observable objects to clients, each scoped by a session
 * id: single and list forms of update, remove and add, a full input replacement, per-session
 * client removal and exception handling.
 */
package com.weltavex.core.remote;

import com.weltavex.core.base.model.IObservable;

import java.util.List;

public interface ClientHandler {
	void removeClientsForSession(String id);

	void update(final String sessionId, IObservable rspObject);

	void updateAll(final String sessionId, List<? extends IObservable> rspObjects);

	void remove(final String sessionId, IObservable rspObject);

	void removeAll(final String sessionId, List<? extends IObservable> rspObjects);

	void add(final String sessionId, IObservable rspObject);

	void addAll(final String sessionId, List<? extends IObservable> rspObjects);

	void inputChanged(final String sessionId, List<? extends IObservable> objects);

	void handleException(Exception e);

}
