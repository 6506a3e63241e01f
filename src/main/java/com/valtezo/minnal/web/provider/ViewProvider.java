package com.valtezo.minnal.web.provider;

import com.weltavex.core.base.model.IObservable;

import java.io.Serializable;
import java.util.Set;

/**
 * One view over a shared content set. The implementations here need setContent after reset and
 * before add, remove or update. publish makes the next read re-run the filters and rebuild the
 * wrapper list.
 */
public interface ViewProvider extends Serializable {

	/**
	 * Resets the view
	 */
	public void reset();

	/**
	 * Sets the content set to use
	 * 
	 * @param content
	 *            the content set
	 */
	public void setContent(Set<IObservable> content);

	/**
	 * Processes the given addition
	 * 
	 * @param observable
	 *            the object added
	 */
	public void add(IObservable observable);

	/**
	 * Processes the given removal
	 * 
	 * @param observable
	 *            the object removed
	 */
	public void remove(IObservable observable);

	/**
	 * Processes the given update
	 * 
	 * @param observable
	 *            the object updated
	 */
	public void update(IObservable observable);

	/**
	 * @return true if the view is dirty
	 */
	public boolean isDirty();

	/**
	 * @return true if the view is publish
	 */
	public boolean isPublish();

	/**
	 * Sets the publish flag on the view. This will cause the filters to be
	 * re-evaluated and the wrapper list refreshed
	 */
	public void publish();
}
