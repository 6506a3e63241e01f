package com.weltavex.core.planning.handler;

import com.weltavex.core.base.AgentObserver;
import com.weltavex.core.base.model.IObservable;
import com.weltavex.core.base.model.violations.AbstractViolation;
import com.weltavex.core.helper.Locator;

import java.util.Collection;
import java.util.List;

/**
 * Observer that keeps violations derived from observed elements and exposes them through
 * getElements.
 */
public interface ViolationHandler extends AgentObserver
{
	/**
	 * In both implementations this scans all resources, and only when intrinsic persistence is
	 * supported.
	 */
	public void initialize();

	/**
	 * Both implementations return their live list, not a copy.
	 */
	public Collection<AbstractViolation> getElements();
	/**
	 * Returns the elements for given caused by locator.
	 * 
	 * @param locator CAUTION This is specially NOT the elements locator since the
	 * affected element is part of the violation.
	 */
	public Collection<AbstractViolation> getViolationsCausedBy(Locator locator);

	@Override
	public void update(String objectType, IObservable element);
	@Override
	public void updateAll(String objectType, List<? extends IObservable> elements);
	@Override
	public void remove(String objectType, IObservable element);
	@Override
	public void removeAll(String objectType, List<? extends IObservable> elements);
	@Override
	public void add(String objectType, IObservable element);
	@Override
	public void addAll(String objectType, List<? extends IObservable> elements);
	@Override
	public void inputChanged(String objectType, Collection<? extends IObservable> elements);
	@Override
	public void handleException(Exception e);
}
