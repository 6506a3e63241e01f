/*
 * Selects agent objects whose type differs from the stored key; the type is read from
 * ParameterizedElement or, failing that, DescriptiveElement. Objects of neither kind and objects
 * with a null type are never selected.
 */
package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.DescriptiveElement;
import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Selektiert alle Objekte, deren Typ nicht dem Konstruktorargument entspricht
 */
public class TypeExclusionSelector<T extends IAgentObject> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;
  
  private String key;
  
  /**
   * Standardkonstruktor
   */
  public TypeExclusionSelector()
  {
  }

  /**
   * Konstruktor
   * @param key Name des auszuschließenden Typs
   */
  public TypeExclusionSelector(String key)
  {
    super();
    this.key = key;
  }
  
  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   */
  @Override
  public boolean select(final T obj)
  {
    // The key is trimmed on each call, so values given to setKey need no trimming; the type itself
    // is not trimmed. Example: key " Tool " becomes "Tool", so type "Machine" is selected and
    // "Tool" is not.
    String k = this.key.trim();
    // ParameterizedElement is checked first, so an object that is both never reaches the
    // DescriptiveElement branch.
    if (obj instanceof ParameterizedElement)
    {
      String t = ((ParameterizedElement) obj).getType();
      if (t != null && !k.equals(t))
      {
        return true;
      }
    }
    else
    {
      if (obj instanceof DescriptiveElement)
      {
        String t = ((DescriptiveElement) obj).getType();
        if (t != null && !k.equals(t))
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
