/*
 * Selects orders whose processing state matches the stored state; it works on Order itself rather
 * than a type parameter, and the default constructor leaves the state null until
 * setProcessingState is called.
 */
package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.constants.ProcessingState;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Liefert alle Aufträge, die sich in einem Bearbeitungszustand befinden
 */
public class OrderByProcessingStateSelector extends AbstractRSPSelector<Order>
{
  private static final long serialVersionUID = 1L;

  private ProcessingState state;
  
  public OrderByProcessingStateSelector()
  {
  }

  public OrderByProcessingStateSelector(ProcessingState state)
  {
    this.state = state;
  }

  @Override
  public boolean select(Order elem)
  {
    // Compared with ==, so a null state matches only orders whose processing state is null.
    if (elem.getProcessingState() == this.state)
    {
      return true;
    }
    return false;
  }
  
  public void setProcessingState(ProcessingState state)
  {
    this.state = state;
  }
}
