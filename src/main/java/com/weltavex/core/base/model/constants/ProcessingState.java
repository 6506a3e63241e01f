package com.weltavex.core.base.model.constants;

/**
 * States independent from planning state (created, planned, executed...) like
 * open, closed.
 */
public enum ProcessingState {
  /**
   * After creation in memory
   */
  OPEN
  /**
   * Closed.
   */
  , CLOSED
  ;
}
