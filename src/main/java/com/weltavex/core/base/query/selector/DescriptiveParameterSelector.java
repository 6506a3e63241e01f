package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.DescriptiveElement;
import com.weltavex.core.base.model.DescriptiveParameter;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Liefert alle Elemente, zu denen DescriptiveParameter vorhanden
 * sind, welche das Attribut "key" und den Wert "value" enthalten.
 *
 */
public class DescriptiveParameterSelector<T extends DescriptiveElement> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;
    
  /** Schlüsselname des Parameters */
  private String key;
  
  /** Parameterwert */
  private String value;


  /**
   * Konstruktor
   * @param key Schlüsselname des Parameters
   * @param value Erwarteter Wert
   */
  public DescriptiveParameterSelector(final String key, final String value)
  {
    super();
    this.value = value;
    this.key = key;
  }
  

  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   * @param obj
   * @return true, wenn der DescriptiveParameter mit dem Schlüssel key den Wert value enthält
   */
  @Override
  public boolean select(final T obj)
  {
    // The argument of the parameter is trimmed before comparison, but the expected value is not. A
    // value given with surrounding blanks therefore never matches.
    DescriptiveParameter param = obj.getParameterBy(this.key);
    
    // A missing parameter selects nothing. Comparison is exact and case-sensitive after trimming,
    // e.g. argument " red " matches value "red".
    if (param != null && param.getArgument().trim().equals(this.value))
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
