package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Liefert alle Elemente, die die ID "key" enthalten.
 */
public class IdSelector<T extends IAgentObject> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;
  
  /** Suchschlüssel */
  private String key;


  /**
   * Standardkonstruktor
   */
  public IdSelector()
  {
  }

  /**
   * Konstruktor
   * @param key Erwartete ID
   */
  public IdSelector(final String key)
  {
    this.key = key;
  }
  

  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   */
  @Override
  public boolean select(final T obj)
  {
    String id = obj.getId();
    // Only the search key is trimmed, not the element id. An element without an id never matches.
    // select needs a key set by constructor or setKey.
    if (id != null && this.key.trim().equals(id))
    {
      return true;
    }
    return false;
  }
  
  public void setKey(final String key)
  {
    this.key = key;
  }
  
}
