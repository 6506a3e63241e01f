package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Selektiert alle Workflows, deren PlanningState einen bestimmten Wert aufweist
 */
public class PlanningStateSelector extends AbstractRSPSelector<Workflow> 
{

  private static final long serialVersionUID = 1L;
  
  private PlanningState state;
  
  public PlanningStateSelector(PlanningState state)
  {
    this.state = state;
  }
  
  /**
   * Liefert true, wenn der Workflow den angegebenen PlanningState aufweist
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(Object)
   */
  @Override
  public boolean select(Workflow activity)
  {
    // compareTo returning zero means the same constant. select needs the workflow to have a state.
    if (activity.getState().compareTo(this.state) == 0)
    {
      return true;
    }
    return false;
  }

}
