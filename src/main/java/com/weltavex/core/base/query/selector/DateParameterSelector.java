package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.model.parameter.DateParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Liefert alle Elemente, deren Parameter "key" einen Zeitpunkt enthält, welcher nach (vor)
 * der angegebenen Zeit liegt. 
 *
 */
public class DateParameterSelector<T extends ParameterizedElement> extends AbstractRSPSelector<T> 
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;
  
  /** Suchschlüssel */
  private String key;
  
  /** Referenzzeit */
  private long date;
  
  /** Suchmodus. Falls earlier == true wird nach allen Parametern gesucht, deren
   * Datumswert kleiner dem des Parameters ist
   */
  private boolean earlier;


  /**
   * Konstruktor
   */
  public DateParameterSelector()
  {
  }
  
  
  /**
   * Konstruktor. Selektiert im Fall früher = falsch alle Elemente, bei denen der Parameter "key" einen Zeitpunkt 
   * enthält, welcher nach dem angegebenen Zeitpunkt liegt 
   * @param key Suchschlüssel
   * @param date Referenzzeitpunkt
   * @param earlier Suchmodus
   */
  public DateParameterSelector(final String key, final long date, final boolean earlier)
  {
    this.key = key;
    this.date = date;
    this.earlier = earlier;
  }
  
  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   */
  @Override
  public boolean select(final T element)
  {
    // Any parameter under the key is fetched here, so a key holding a parameter of another type
    // must still be rejected below.
    Parameter param = element.getParameterBy(this.key);
    
    /* Vergleiche ob parameter ein DateParameter ist */
    if (param == null || !(param instanceof DateParameter))
    {
      // A missing parameter, or one that is not a DateParameter, is never selected in either mode.
      return false;
    }
    
    // Both comparisons are strict, so a value equal to the reference time is rejected in both
    // modes. Example: date 1000 and value 1000 give false whether earlier is true or false.
    long value = ((DateParameter) param).getValue();
    // Prüfung auf früher bzw. später
    if (this.earlier && value < this.date)
    {
      return true;
    }
    else 
    if (!this.earlier && value > this.date)
    {
        return true;
    }
    return false;
  }
  
  public void setDate(final long date)
  {
    this.date = date;
  }
  
  public void setKey(final String key)
  {
    this.key = key;
  }
  
  public void setEarlier(final boolean earlier)
  {
    this.earlier = earlier;
  }
}
