package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.query.AbstractRSPSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Liefert den ältesten Auftrag einer Liste von Aufträgen
 */
public class OrderByOldestDateSelector<T extends Order> extends AbstractRSPSelector<T>
{
  private static final long serialVersionUID = 1L;

  /**
   * Die Auswahl erfolgt ausschließlich über selectFrom, daher liefert select immer false
   */
  @Override
  public boolean select(T order)
  {
    return false;
  }
  
  /**
   * Durchsucht die übergebene Liste und liefert den ältesten Auftrag als einziges Element der
   * Ergebnisliste
   * @param orderList Eine Liste von Aufträgen
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<T> selectFrom(List<T> orderList)
  {
    List<T> orderResultList = new ArrayList<T>();
    // An empty list yields an empty result. Otherwise the result always holds exactly one order.
    if (orderList.size() == 0)
    {
      return orderResultList;
    }
    
    Order oldestOrder = orderList.get(0);
    Long oldestDate = oldestOrder.getDate();
    
    for (Order order : orderList)
    {
      Long orderDate = order.getDate();
      // The strict comparison keeps the first of several orders sharing the oldest date. Example:
      // dates 5, 3, 3 return the second order.
      if (oldestDate > orderDate)
      {
        oldestDate = orderDate;
        oldestOrder = order;
      }
    }
    // The cast holds because every candidate was taken from the List<T>.
    orderResultList.add((T) oldestOrder);
    
    return orderResultList;
  }
}
