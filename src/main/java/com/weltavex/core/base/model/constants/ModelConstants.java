/*
 * Holds shared string keys: three reference keys and one parameter key for the work calendar.
 */
package com.weltavex.core.base.model.constants;

public class ModelConstants {
  
  /** Reference keys */
  public final static String RESOURCE_REFERENCE = "Res-Ref";
  public final static String ORDER_REFERENCE = "Ord-Ref";
  public final static String WORKFLOW_ELEMENT_REFERENCE = "WoE-Ref";
  
  /** 
   * Parameter keys
   */
  public final static String PARAM_WORK_CALENDAR = "workCalendar"; 
}
