/*
 * Selects agent objects whose type equals the stored key, reading the type from
 * ParameterizedElement first and DescriptiveElement otherwise; a null type or an object of neither
 * kind is not selected.
 */
package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.DescriptiveElement;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Selektiert alle Objekte, die vom Typ des Konstruktors sind.
 */
public class TypeSelector<T extends IAgentObject> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;
  
  private String key;
  
  /**
   * Standardkonstruktor
   */
  public TypeSelector()
  {
  }

  /**
   * Konstruktor
   * @param type Name des Typs
   */
  public TypeSelector(final String type)
  {
    super();
    // Only this constructor trims; setKey stores the key as given and select compares it
    // untrimmed, so setKey(" Tool ") does not match type "Tool".
    this.key = type.trim();
  }
  

  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   */
  @Override
  public boolean select(final T obj)
  {
    // A ParameterizedElement never reaches the DescriptiveElement branch.
    if (obj instanceof ParameterizedElement)
    {
      String t = ((ParameterizedElement) obj).getType();
      if (t != null && this.key.equals(t))
      {
        return true;
      }
    }
    else
    {
      if (obj instanceof DescriptiveElement)
      {
        String t = ((DescriptiveElement) obj).getType();
        if (t != null && this.key.equals(t))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  public void setKey(final String key)
  {
    this.key = key;
  }
}
