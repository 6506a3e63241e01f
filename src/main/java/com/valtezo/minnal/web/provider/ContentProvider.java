/*
 * Contract for session-scoped content events: each change method takes a session id plus one
 * observable or a list. Further methods cover input changes, exception reporting, session teardown
 * and shutdown. Implementations are Serializable.
 */
package com.valtezo.minnal.web.provider;

import com.weltavex.core.base.model.IObservable;

import java.io.Serializable;
import java.util.List;

public interface ContentProvider extends Serializable {

    public void update(String sessionId, IObservable observable);

    public void updateAll(String sessionId, List<? extends IObservable> list);

    public void remove(String sessionId, IObservable observable);

    public void removeAll(String sessionId, List<? extends IObservable> list);

    public void add(String sessionId, IObservable observable);

    public void addAll(String sessionId, List<? extends IObservable> list);

    public void inputChanged(String sessionId, List<? extends IObservable> list);

    public void handleException(Exception ex);

    public void sessionDestroyed(String sessionId);

    public void stop();
}
