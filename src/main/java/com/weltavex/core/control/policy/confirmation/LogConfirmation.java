package com.weltavex.core.control.policy.confirmation;

import com.weltavex.core.base.model.Task;

/**
 * The class LogConfirmation is used for log feedback messages for tasks.
 * In each confirm method a log message is printed incl. the task's locator.
 * Nothing else is done.
 */
public class LogConfirmation extends NoConfirmation {
  private static final long serialVersionUID = 1L;

  /**
   * Inherits validate from NoConfirmation, so it can be configured on a Resource only. Every
   * callback logs the same text at info level, so the log line does not show which event fired.
   */
  @Override
  public void created(Task task) {
    logger.info("called for task " + task.getLocator().toString());
  }

  @Override
  public void started(Task task) {
    logger.info("called for task " + task.getLocator().toString());
  }

  @Override
  public void execution(Task task) {
    logger.info("called for task " + task.getLocator().toString());
  }

  @Override
  public void executed(Task task) {
    logger.info("called for task " + task.getLocator().toString());
  }

  @Override
  public void warning(Task task) {
    logger.info("called for task " + task.getLocator().toString());
  }

  @Override
  public void error(Task task) {
    logger.info("called for task " + task.getLocator().toString());
  }

  @Override
  public void stopped(Task task) {
    logger.info("called for task " + task.getLocator().toString());
  }

  @Override
  public void planned(Task task) {
    logger.info("called for task " + task.getLocator().toString());
  }
}
