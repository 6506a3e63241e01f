package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Selektiert alle Tasks, die vom Typ des Konstruktors sind
 */
public class TaskByTypeSelector<T extends Task> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;
  
  private String type;
  
  /**
   * Standardkonstruktor
   */
  public TaskByTypeSelector()
  {
  }

  /**
   * Konstruktor
   * @param type Typ des Tasks
   */
  public TaskByTypeSelector(String type)
  {
    super();
    this.type = type;
  }
  
  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   *
   * @param task Task, der überprüft werden soll
   * @return true, falls Task vom angegebenen Typ
   */
  @Override
  public boolean select(final T task)
  {
    // Exact, case-sensitive comparison without trimming. The task must have a type. With no type
    // set in the selector, nothing matches.
    if (task.getType().equals(this.type))
    {
      return true;
    }
    return false;
  }
}
