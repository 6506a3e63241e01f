package com.weltavex.core.control.policy.execution;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The class HelloWorldExecution is used for testing and in scenarios where
 * confirmation should be done by other components literally speaking this
 * execution policy prints hello world on the applications STDOUT
 */
public class HelloWorldExecution extends AbstractExecutionPolicy {
  private static final long serialVersionUID = 1L;
  protected Timer timer;

  /*
   * (non-Javadoc)
   * 
   * @see com.weltavex.core.control.policy.ExecutionPolicy#execute()
   */
  public void execute() {
    long duration = getSleepDuration();
    inExecution();
    // The hash code in the thread name tells apart the timers of different policy instances.
    timer = new Timer("SimulatedExecution:" + hashCode());
    timer.schedule(new HelloWorldTask(), duration);
  }

  public long getSleepDuration() {
    // Time left until the planned end, at least 2 ms, so a task whose end has passed fires almost
    // at once. Zero durations get no shortcut here.
    return Math.max(2, task.getEnd() - System.currentTimeMillis());
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.weltavex.core.control.policy.ExecutionPolicy#reactivate()
   */
  public void reactivate() {
    execute();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.weltavex.core.control.policy.ExecutionPolicy#stop()
   */
  public void stop() {
    if (timer != null) {
      timer.cancel();
    }
  }

  /**
   * The class HelloWorldTask is used for confirming a task in a timed manner.
   * Optional stopping of execution is possible before the task is considered
   * done.
   */
  public class HelloWorldTask extends TimerTask {
    /*
     * (non-Javadoc)
     * 
     * @see java.util.TimerTask#run()
     */
    public void run() {
      // The timer runs this single task, so cancelling it ends its thread.
      if (timer != null) {
        timer.cancel();
      }

      logger.info("confirm task " + task.getLocator() +
          " in scheduler thread");
      // Printed directly to standard output, in addition to the log entry.
      System.out.println("Hello World!");
      confirm();
    }
  }
}
