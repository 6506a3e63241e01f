package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Liefert alle Tasks deren Endzeitpunkt nicht nach dem im Konstruktor angegebenen 
 * Zeitpunkt liegt
 */
public class TaskByEndSelector<T extends Task> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;

  private long endDate;

  /**
   * Standardkonstruktor
   */
  public TaskByEndSelector()
  {
    // With the default end of 0, only tasks ending at or before time 0 are selected.
    this.endDate = 0L;
  }

  /**
   * Konstruktor
   * 
   * @param endDate
   *          Endzeitpunkt bis zu dem gesucht werden soll
   */
  public TaskByEndSelector(final long endDate)
  {
    this.endDate = endDate;
  }

  public void setEndDate(final long endDate)
  {
    this.endDate = endDate;
  }

  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   *
   * @param task
   *          Task, der überprüft werden soll
   * @return true, falls die Endzeit des Tasks nicht nach der Angabe im Konstruktor liegt
   */
  @Override
  public boolean select(final T task)
  {
  	// The bound is inclusive, so a task ending exactly at endDate is selected. Example: endDate
  	// 100 selects end 100 and rejects 101.
  	if (task.getEnd() <= this.endDate)
    {
      return true;
    }
    return false;
  }
}
