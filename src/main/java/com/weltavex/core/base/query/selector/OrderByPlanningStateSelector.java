/*
 * Selects orders whose planning state matches the stored state; the default constructor leaves the
 * state null until setPlanningState is called.
 */
package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Liefert alle Aufträge, die sich in einem Planungszustand befinden
 */
public class OrderByPlanningStateSelector<T extends Order> extends AbstractRSPSelector<T>
{
  private static final long serialVersionUID = 1L;

  private PlanningState state;
  
  public OrderByPlanningStateSelector()
  {
  }

  public OrderByPlanningStateSelector(PlanningState state)
  {
    this.state = state;
  }

  @Override
  public boolean select(T elem)
  {
    // Compared with ==, so with no state set only orders whose state is null are selected.
    if (elem.getState() == this.state)
    {
      return true;
    }
    return false;
  }
  
  public void setPlanningState(PlanningState state)
  {
    this.state = state;
  }
}
