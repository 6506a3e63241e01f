package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Dieser Selector liefert alle Elemente, deren Parameter "key" einen Float-Wert mit identischer Genauigkeit
 * enthält
 */
public class FloatParameterSelector<T extends ParameterizedElement> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;

  /** Parameterwert */  
  private final Double value;
  
  /** Schlüssel den der Parameter besitzen muss */  
  private final String key;

  /**
   * Konstrukur zur Angabe von value und key
   * @param key Schlüssel den der Parameter besitzen muss
   * @param value Parameterwert
   */
  public FloatParameterSelector(final String key, final double value)
  {
    this.value = value;
    this.key = key;
  }
  
  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   */
  @Override
  public boolean select(final T elem)
  {
    Parameter param = elem.getParameterBy(this.key);

    // Only FloatParameter instances are candidates. A missing key or another parameter type yields
    // false without any comparison.
    boolean retVal = ((param != null) && (param instanceof FloatParameter));

    if (retVal)
    {
    	// The tolerance of the comparison is decided by isEqualPrecision in FloatParameter, not
    	// here.
    	retVal = (((FloatParameter)param).isEqualPrecision(this.value));    
    }
    
    return (retVal);
  }
}
