/*
 * Selects agent objects whose name equals the stored name after trimming it; with no name set,
 * select accepts everything.
 */
package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Liefert alle Elemente mit dem Namen "name".
 */
public class NameSelector<T extends IAgentObject> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;
  
  /** Suchschlüssel */
  private String name;


  /**
   * Standardkonstruktor
   */
  public NameSelector()
  {
  }

  /**
   * Konstruktor
   * @param name Erwarteter Name
   */
  public NameSelector(final String name)
  {
    this.name = name;
  }
  

  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   */
  @Override
  public boolean select(final T obj)
  {
    // A null name acts as no filter and returns true even for a null object.
    if (this.name == null)
    {
      return true;
    }
    
    // Only the stored name is trimmed, so name " Press " matches "Press" but not " Press ".
    if (obj != null && this.name.trim().equals(obj.getName()))
    {
      return true;
    }
    return false;
  }
  
  public void setName(final String name)
  {
    this.name = name;
  }
}
