package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Selektiert alle Tasks, deren Planningstate dem des Konstruktors entspricht
 */
public class TaskByStateSelector<T extends Task> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;

  private PlanningState state;
  
  /**
   * Standardkonstruktor
   */
  public TaskByStateSelector()
  {
  }
  
  /**
   * Konstruktor
   * @param state Planungszustand des Tasks
   */
  public TaskByStateSelector(PlanningState state)
  {
    super();
    this.state = state;
  }
  
  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   *
   * @param task Task, der überprüft werden soll
   * @return true, falls der Task den angegebenen Planungszustand hat
   */
  @Override
  public boolean select(final T task)
  {
    // The task must have a state, since equals is called on it. With no state set in the selector,
    // nothing matches.
    if (task.getState().equals(this.state))
    {
      return true;
    }
    return false;
  }
  
  public void setState(final PlanningState state)
  {
    this.state = state;
  }
}
