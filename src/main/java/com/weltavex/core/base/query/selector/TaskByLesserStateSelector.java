package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Selektiert alle Tasks, deren Planningstate (in der Reihenfolge 
 * der PlanningState Enumeration) vor dem angegebenen liegt
 */
public class TaskByLesserStateSelector extends AbstractRSPSelector<Task>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;
  
  private PlanningState state;
  
  public TaskByLesserStateSelector(PlanningState state)
  {
    super();
    this.state = state;
  }

  @Override
  public boolean select(final Task task)
  {
    // Uses the declaration order of PlanningState, so the given state and every later one are
    // excluded. The task must have a state.
    if (task.getState().compareTo(this.state) < 0)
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
