package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Liefert alle Elemente, deren Parameter "key" nicht dem Wert "value" entspricht.
 */
public class ParameterExclusionSelector<T extends ParameterizedElement> extends AbstractRSPSelector<T>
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
  public ParameterExclusionSelector()
  {
  }

  /**
   * Konstruktor
   * @param key Suchschlüssel
   * @param value Auszuschließender Wert
   */
  public ParameterExclusionSelector(final String key, final String value)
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
    // Both the excluded value and the parameter's string value are trimmed, so surrounding blanks
    // do not count as a difference.
    String value = this.value.trim();
    Parameter param = obj.getParameterBy(this.key);
    String paramValue = param == null ? null : param.getValueAsString();
    
    // Elements lacking the parameter are not selected at all, so this does not select the
    // complement of ParameterSelector.
    if (param != null && !value.equals(paramValue == null ? null : paramValue.trim()))
    {
      return true;
    }
    return false;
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
