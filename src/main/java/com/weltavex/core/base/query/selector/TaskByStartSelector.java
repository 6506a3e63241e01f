package com.weltavex.core.base.query.selector;

import com.weltavex.core.base.model.Task;
import com.weltavex.core.base.query.AbstractRSPSelector;

/**
 * Liefert alle Tasks deren Startzeitpunkt nicht vor dem im Konstruktor angegebenen 
 * Zeitpunkt liegt
 */
public class TaskByStartSelector<T extends Task> extends AbstractRSPSelector<T>
{
  /** versionsabhängige ID */
  private static final long serialVersionUID = 1L;

  private long startDate;

  /**
   * Standardkonstruktor
   */
  public TaskByStartSelector()
  {
    // The default start of 0 selects every task starting at or after time 0.
    this.startDate = 0L;
  }

  /**
   * Konstruktor
   * 
   * @param startDate
   *          Startzeitpunkt ab dem gesucht werden soll
   */
  public TaskByStartSelector(final long startDate)
  {
    this.startDate = startDate;
  }

  public void setStartDate(final long startDate)
  {
    this.startDate = startDate;
  }

  /**
   * @see com.weltavex.core.base.query.AbstractRSPSelector#select(com.weltavex.core.base.model.IAgentObject)
   *
   * @param task
   *          Task, der überprüft werden soll
   * @return true, falls die Startzeit des Tasks nicht vor der angegebenen Startzeit liegt
   */
  @Override
  public boolean select(final T task)
  {
    // The bound is inclusive, so a task starting exactly at startDate is selected. Example:
    // startDate 100 selects start 100 and rejects 99.
    if (task.getStart() >= this.startDate)
    {
      return true;
    }
    return false;
  }
}
