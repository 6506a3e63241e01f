package com.weltavex.core.base.model.constants;

public enum PlanningState {

  /**
   * After creation in memory
   */
  CREATED,
  
  /**
   * During planning
   */
  PLANNING,
  
  /**
   * After successful planning. 
   */
  PLANNED,
  
  /**
   * After the object has been started for execution
   */
  STARTED,

  /**
   * During execution
   */
  EXECUTION,
  
  /**
   * Warnings have been received from execution 
   */
  WARNING,
  
  /**
   * After successful execution 
   */
  EXECUTED,
  
  /**
   * After an error occured
   */
  ERROR,
  
  /**
   * After premature end
   */
  STOPPED,
  
  /**
   * After closure
   */
  CLOSED
  
  ;
}
