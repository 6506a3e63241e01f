package com.weltavex.core.base;

import com.weltavex.core.base.model.IObservable;

import java.util.Collection;
import java.util.List;

/**
 * The AgentObserver handles the events received from an agent. The actions include updating a ui view, or a remote
 * client.
 *
 * In addition this interface provides a publishing instance to share the actions and publish them.
 *
 *
 */
public interface AgentObserver {
  /**
   * Fired if a object should be updated
   *
   * @param name
   * @param obj
   */
  @Deprecated
  void update(final String name, final IObservable obj);

  /**
   * Fired if a list of objects should be updated
   *
   * @param objects
   */
  void updateAll(final String name, final List<? extends IObservable> objects);

  /**
   * Fired if a object should be removed
   *
   * @param name
   * @param obj
   */
  @Deprecated
  void remove(final String name, final IObservable obj);

  /**
   * Fired if a List of objects should be removed.
   *
   * @param observable
   */
  void removeAll(final String name, final List<? extends IObservable> observable);

  /**
   * Fired if a object should be added
   *
   * @param obj
   */
  @Deprecated
  void add(final String name, final IObservable obj);

  /**
   * Fired if a List of objects should be added.
   *
   * @param values
   */
  void addAll(final String name, final List<? extends IObservable> values);

  /**
   * Fired if the input has changed, i.e. that the expressions take other elements and need to be recalculated
   *
   * @param name
   *          the name of the input
   * @param obj
   *          the values of the input
   */
  void inputChanged(final String name, final Collection<? extends IObservable> obj);

  /**
   * Fired if a any exception occurs inside the agent
   *
   * @param e
   */
  void handleException(final Exception e);
}
