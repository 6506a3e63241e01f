/*
 * Serializable base for workflow actions that holds a back-reference to its WorkflowWrapper, which
 * the WorkflowWrapper constructor sets.
 */
package com.valtezo.minnal.web.wrapper;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class WorkflowActionWrapper implements Serializable {
  protected static final Logger logger = Logger.getLogger(WorkflowActionWrapper.class);
  
  private static final long serialVersionUID = 1L;
  protected WorkflowWrapper workflowWrapper;
  
  public void setWorkflowWrapper(WorkflowWrapper workflowWrapper) {
    this.workflowWrapper = workflowWrapper;
  }
}
