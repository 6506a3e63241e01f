/*
 * Selects agent objects whose ID matches the stored key, either exactly or, when PatternConverter
 * finds a wildcard character in it, as a regular expression produced by that converter. The key is
 * trimmed and the pattern rebuilt on every select call; a null ID is never selected.
 */
package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.query.AbstractRSPSelector;
import com.weltavex.core.helper.PatternConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Liefert alle Elemente, deren ID dem Schlüssel "key" entspricht. Im Schlüssel
 * können Wildcard-Zeichen verwendet werden.
 */
public class WildcardIdSelector<T extends IAgentObject> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;
  
  /** Suchschlüssel */
  private String key;


  /**
   * Standardkonstruktor
   */
  public WildcardIdSelector()
  {
  }

  /**
   * Konstruktor
   * @param key Erwartete ID
   */
  public WildcardIdSelector(final String key)
  {
    this.key = key;
  }
  

  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   */
  @Override
  public boolean select(final T obj)
  {
    String k = this.key.trim();
    
    PatternConverter converter = new PatternConverter();

    Pattern p = null;
    if (converter.containsWildcardChar(k))
    {
      p = Pattern.compile(converter.convert(k));
    }
    
    String id = obj.getId();
    
    // Without wildcards the trimmed key must equal the untrimmed ID exactly.
    if (p == null && id != null && k.equals(id))
    {
      return true;
    }
    
    if (p != null && id != null)
    {
      // matches() requires the whole ID to fit the pattern, not just a part of it.
      Matcher m = p.matcher(id);
      if (m.matches())
      {
        return true;
      }
    }
    
    return false;
  }
  
  public void setKey(final String key)
  {
    this.key = key;
  }
}
