/*
 * Selects orders whose date equals the stored timestamp exactly; the default constructor leaves it
 * at 0 until setDate is called.
 */
package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.query.AbstractRSPSelector;

public class OrderByDateSelector extends AbstractRSPSelector<Order>
{
  private static final long serialVersionUID = 1L;

  private long date;
  
  public OrderByDateSelector()
  {
  }

  public OrderByDateSelector(long date)
  {
    this.date = date;
  }

  @Override
  public boolean select(Order elem)
  {
    // Exact equality, so an order dated one unit later is not selected.
    if (elem.getDate() == this.date)
    {
      return true;
    }
    return false;
  }
  
  public void setDate(final long date)
  {
    this.date = date;
  }
}
