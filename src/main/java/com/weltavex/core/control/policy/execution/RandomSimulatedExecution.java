package com.weltavex.core.control.policy.execution;

import java.util.Random;

/**
 * Simulates execution, but confirms the task after a time between half its
 * duration and 1.5 times its duration has elapsed.
 */
public class RandomSimulatedExecution extends SimulatedExecution {
  private static final long serialVersionUID = 1L;

  private Random random = new Random();

  /**
   * @see com.weltavex.core.control.policy.execution.SimulatedExecution#getSleepDuration()
   */
  @Override
  protected long getSleepDuration() {
    long duration = task.getDuration();
    if (duration == 0) {
      return 0;
    } else {
      // nextDouble is in [0, 1), so a duration of 1000 gives 500 to 1499. A zero duration returns
      // 0, which SimulatedExecution confirms at once.
      return duration / 2 + (long) (random.nextDouble() * duration);
    }

  }
}
