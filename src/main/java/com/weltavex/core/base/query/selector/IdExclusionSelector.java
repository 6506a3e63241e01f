/*
 * Excludes agent objects whose ID is among the stored keys; an object with a null ID is never
 * selected. selectFrom runs select over a list and keeps the passing elements in order. The list
 * constructor keeps the caller's list itself, so addKey and outside changes alter the same keys.
 */
package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.query.AbstractRSPSelector;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Liefert alle Elemente, deren ID in keiner der angegebenen IDs enthalten ist.
 */
public class IdExclusionSelector<T extends IAgentObject> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;
  
  /** Auszuschließende IDs */
  private List<String> keys = new ArrayList<>();

  /**
   * Standardkonstruktor
   */
  public IdExclusionSelector()
  {
    this.keys = new LinkedList<>();
  }

  /**
   * Konstruktor
   * @param key Auszuschließende ID
   */
  public IdExclusionSelector(final String key)
  {
    // Keys are trimmed here and in addKey, but element IDs are compared as they are, so key " A1 "
    // excludes "A1" but not " A1 ".
    this.keys.add(key.trim());
  }
  
  /**
   * Konstruktor
   * @param keys Auszuschließende IDs
   */
  public IdExclusionSelector(final List<String> keys)
  {
    this.keys = keys;
  }

  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   */
  @Override
  public boolean select(final T element)
  {
    String id = element.getId();
    if (id != null && !this.keys.contains(id))
    {
      return true;
    }
    return false;
  }
  
  
  @Override
  public List<T> selectFrom(final List<T> sourceList)
  {
    // A fresh list is built; source order is kept and the source list is not modified.
    List<T>result = new ArrayList<>();
    
    for (T element : sourceList)
    {
      if (this.select(element))
      {
        result.add(element);
      }
    }
    return result;
  }
  
  public void addKey(final String key)
  {
    this.keys.add(key.trim());
  }
}
