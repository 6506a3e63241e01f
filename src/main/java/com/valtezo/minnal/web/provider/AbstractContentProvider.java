/*
 * Keeps one shared set of observable content and passes each add, remove or update on to view
 * providers registered per session and view. Callers must run initialize() first; until then
 * lookups throw and content events are logged and dropped. Each content event must pass isSelected
 * for the session and then for each object. It then goes through internalAdd, internalRemove or
 * internalUpdate to keep contentSet and all providers in step, and ends with one publish() pass
 * over dirty providers. Destroying the last registered session calls stop(), which discards the
 * registries and resets every provider.
 */
package com.valtezo.minnal.web.provider;

import com.weltavex.core.base.model.IObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class AbstractContentProvider implements ContentProvider {
    private static final long serialVersionUID = 1L;

    protected static final Logger logger = Logger.getLogger(AbstractContentProvider.class);

    /**
     * Three-level registry: session id, then view id, then provider class, to one provider. Null
     * before initialize() and after stop().
     */
    private Map<String, Map<String, Map<Class<?>, ViewProvider>>> bySessionMap;
    /**
     * Flat set of every registered provider, used to pass events on without walking the registry;
     * iteration locks on this set, as a synchronized set requires.
     */
    private Set<ViewProvider> viewProviderSet;
    /**
     * Content known to this provider, matched by equals. It is not assigned in this class, yet the
     * internal add, remove and update methods dereference it, so it must be set before content
     * events arrive.
     */
    protected Set<IObservable> contentSet;
    private boolean initialized;

    /**
     * Returns null when the session or view has no entry, or when no provider of that class was
     * added for it; throws instead when not initialized.
     */
    protected synchronized <T extends ViewProvider> T getViewProvider(Class<T> providerClass, String sessionId,
            String viewId) {
        if (!initialized) {
            throw new RuntimeException("No yet initialized!");
        }
        Map<String, Map<Class<?>, ViewProvider>> byViewMap = bySessionMap.get(sessionId);
        if (byViewMap == null) {
            return null;
        }
        Map<Class<?>, ViewProvider> byClassMap = byViewMap.get(viewId);
        if (byClassMap == null) {
            return null;
        }
        return (T) byClassMap.get(providerClass);
    }

    /**
     * Creates the per-session and per-view maps on first use, so the first provider for session s1
     * and view v1 builds both maps and later ones reuse them. A second provider of the same class
     * for the same view replaces the first in the registry.
     */
    protected synchronized <T extends ViewProvider> void addViewProvider(Class<T> providerClass, String sessionId,
            String viewId, T viewProvider) {
        if (!initialized) {
            throw new RuntimeException("No yet initialized!");
        }
        Map<String, Map<Class<?>, ViewProvider>> byViewMap = bySessionMap.get(sessionId);
        if (byViewMap == null) {
            byViewMap = Collections.synchronizedMap(new HashMap<String, Map<Class<?>, ViewProvider>>());
            bySessionMap.put(sessionId, byViewMap);
            logger.info("Initialized byViewMap for session " + sessionId);
        }
        Map<Class<?>, ViewProvider> byClassMap = byViewMap.get(viewId);
        if (byClassMap == null) {
            byClassMap = Collections.synchronizedMap(new HashMap<Class<?>, ViewProvider>());
            byViewMap.put(viewId, byClassMap);
            logger.info("Initialized byClassMap for view " + viewId);
        }
        byClassMap.put(providerClass, viewProvider);
        viewProviderSet.add(viewProvider);
        logger.info("Added ViewProvider for sessionId " + sessionId + " and viewId " + viewId + ": "
                + providerClass.getSimpleName());
    }

    @Override
    public synchronized void sessionDestroyed(String sessionId) {
        if (sessionId == null) {
            throw new RuntimeException("Session Id may not be null!");
        }
        if (!initialized) {
            logger.error("Not yet initialized. Cannot destroy session " + sessionId);
            return;
        }
        // Removing first means a second call for the same session finds nothing and only logs.
        Map<String, Map<Class<?>, ViewProvider>> byViewMap = bySessionMap.remove(sessionId);
        if (byViewMap == null) {
            logger.error("Session is not registered: " + sessionId);
            return;
        }
        for (Map<Class<?>, ViewProvider> byClassMap : byViewMap.values()) {
            for (ViewProvider viewProvider : byClassMap.values()) {
                // Each provider is reset and dropped from the set, so it receives no further
                // content events.
                viewProvider.reset();
                boolean removed = viewProviderSet.remove(viewProvider);
                if (!removed) {
                    logger.error("View Provider: " + viewProvider + " was not in the viewProviderSet!");
                }
            }
            byClassMap.clear();
        }
        byViewMap.clear();

        logger.info("Removed ViewProviders for sessionId " + sessionId + " for content provider "
                + getClass().getSimpleName());
        // With sessions s1 and s2 registered, destroying s1 keeps this provider running.
        // Destroying s2 then empties the registry and stops it, after which events are rejected
        // until initialize() runs again.
        if (bySessionMap.isEmpty()) {
            stop();
            logger.info("Stopped " + getClass().getName() + " because no more sessions are registered.");
        }
    }

    @Override
    public synchronized void add(String sessionId, IObservable observable) {
        if (!initialized) {
            logger.error("Not yet initialized.");
            return;
        }
        if (!isSelected(sessionId)) {
            return;
        }
        if (!isSelected(observable)) {
            return;
        }
        internalAdd(observable);
        publish();
    }

    @Override
    public synchronized void addAll(String sessionId, List<? extends IObservable> list) {
        if (!initialized) {
            logger.error("Not yet initialized.");
            return;
        }
        // An empty list returns before the session check, so no publish pass happens.
        if (list.isEmpty()) {
            return;
        }
        if (!isSelected(sessionId)) {
            return;
        }
        for (IObservable observable : list) {
            if (!isSelected(observable)) {
                continue;
            }
            internalAdd(observable);
        }
        // One publish pass after the whole batch, not one per item.
        publish();
    }

    @Override
    public synchronized void remove(String sessionId, IObservable observable) {
        if (!initialized) {
            logger.error("Not yet initialized.");
            return;
        }
        if (!isSelected(sessionId)) {
            return;
        }
        if (!isSelected(observable)) {
            return;
        }
        internalRemove(observable);
        publish();
    }

    @Override
    public synchronized void removeAll(String sessionId, List<? extends IObservable> list) {
        if (!initialized) {
            logger.error("Not yet initialized.");
            return;
        }
        if (list.isEmpty()) {
            return;
        }

        if (!isSelected(sessionId)) {
            return;
        }

        for (IObservable observable : list) {
            if (!isSelected(observable)) {
                continue;
            }
            internalRemove(observable);
        }
        publish();
    }

    @Override
    public synchronized void update(String sessionId, IObservable observable) {
        if (!initialized) {
            logger.error("Not yet initialized.");
            return;
        }
        if (!isSelected(sessionId)) {
            return;
        }
        if (!isSelected(observable)) {
            return;
        }
        internalUpdate(observable);
        publish();
    }

    @Override
    public synchronized void updateAll(String sessionId, List<? extends IObservable> list) {
        if (!initialized) {
            logger.error("Not yet initialized.");
            return;
        }

        if (list.isEmpty()) {
            return;
        }

        if (!isSelected(sessionId)) {
            return;
        }

        for (IObservable observable : list) {
            if (!isSelected(observable)) {
                continue;
            }
            internalUpdate(observable);
        }
        publish();
    }

    /**
     * No-op in this class; subclasses may override it.
     */
    @Override
    public void inputChanged(String sessionId, List<? extends IObservable> observables) {

    }

    @Override
    public void handleException(Exception exception) {
    }

    protected void internalAdd(IObservable observable) {
        // An object already present is treated as an update; internalUpdate then finds it and does
        // not call back here, so this fallback cannot loop.
        if (contentSet.contains(observable)) {
            String msg = "Update event incorrect. Already exists, performing update instead: " + observable.getLocator();
            logger.error(msg);
            internalUpdate(observable);
        } else {
            contentSet.add(observable);
            synchronized (viewProviderSet) {
                for (ViewProvider viewProvider : viewProviderSet) {
                    viewProvider.add(observable);
                }
            }
        }
    }

    protected void internalRemove(IObservable observable) {
        boolean success = contentSet.remove(observable);
        // An unknown object is only logged; providers are not told of it.
        if (!success) {
            String msg = "Update event incorrect. Cannot remove, object is unknown: " + observable.getLocator();
            logger.error(msg);
        } else {
            synchronized (viewProviderSet) {
                for (ViewProvider viewProvider : viewProviderSet) {
                    viewProvider.remove(observable);
                }
            }
        }
    }

    protected void internalUpdate(IObservable observable) {
        // Remove then add swaps the stored instance for the incoming one, since add alone would
        // keep the equal element already in the set. A missing object falls back to internalAdd,
        // which adds it because it is absent.
        if (contentSet.remove(observable)) {
            contentSet.add(observable);
            synchronized (viewProviderSet) {
                for (ViewProvider viewProvider : viewProviderSet) {
                    viewProvider.update(observable);
                }
            }
        } else {
            String msg = "Update event incorrect. Cannot update object as it does not yet exist. Performing add instead: "
                    + observable.getLocator();
            logger.error(msg);
            internalAdd(observable);
        }
    }

    protected void publish() {
        synchronized (viewProviderSet) {
            for (ViewProvider viewProvider : viewProviderSet) {
                // Only providers marked dirty by the preceding changes get publish().
                if (!viewProvider.isDirty()) {
                    continue;
                }
                viewProvider.publish();
            }
        }
    }

    protected abstract boolean isSelected(String sessionId);

    protected abstract boolean isSelected(IObservable observable);

    protected synchronized boolean isInitialized() {
        return initialized;
    }

    protected synchronized void initialize() {
        // A repeated call logs and keeps the existing registries.
        if (initialized) {
            logger.error("Already initialized");
            return;
        }
        bySessionMap = Collections.synchronizedMap(new HashMap<String, Map<String, Map<Class<?>, ViewProvider>>>());
        viewProviderSet = Collections.synchronizedSet(new HashSet<ViewProvider>());
        initialized = true;
        logger.info("Initialized");
    }

    @Override
    public synchronized void stop() {
        if (!initialized) {
            logger.error("Not initialized!");
            return;
        }
        // Clears the flag first so concurrent entry points reject work. Providers are copied, then
        // reset after the lock on the set is released. Afterwards both registries and contentSet
        // are null, and initialize() can rebuild the two registries.
        initialized = false;
        ArrayList<ViewProvider> al;
        synchronized (viewProviderSet) {
            al = new ArrayList<ViewProvider>(viewProviderSet);
            viewProviderSet.clear();
            viewProviderSet = null;
            bySessionMap.clear();
            bySessionMap = null;
        }
        for (ViewProvider viewProvider : al) {
            viewProvider.reset();
        }
        contentSet = null;
        logger.info("Stopped.");
    }

}
