package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Liefert alle Elemente, deren Parameter "key" dem Wert "value" entspricht.
 */
public class ParameterSelector<T extends ParameterizedElement> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;
  
  /** Suchschlüssel */
  private String key;
  
  /** Wert des Schlüssels */
  private String value;


  /**
   * Standardkonstruktor
   */
  public ParameterSelector()
  {
  }

  /**
   * Konstruktor
   * @param key Suchschlüssel
   * @param value Erwarteter Wert
   */
  public ParameterSelector(final String key, final String value)
  {
    super();
    this.value = value;
    this.key = key;
  }
  

  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   */
  @Override
  public boolean select(final T obj)
  {
    Parameter param = obj.getParameterBy(this.key);
    
    // The stored string is trimmed, the expected value is not, and a missing parameter never
    // matches. Example: stored " 5 " matches "5", while value " 5" matches nothing.
    if (param != null && param.getValueAsString().trim().equals(this.value))
    {
      return true; 
    }
    else
    {
      return false;
    }
  }
  
  public void setKey(final String key)
  {
    this.key = key;
  }
  
  public void setValue(final String value)
  {
    this.value = value;
  }
}
