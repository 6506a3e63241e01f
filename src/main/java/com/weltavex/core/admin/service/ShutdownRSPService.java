/*
 * Schedules a delayed stop and shutdown of the whole component container on a background timer,
 * and returns success at once, before anything is stopped. Each doService call creates its own
 * timer and queues one task. The task stops and then shuts down the container, and then cancels
 * the timer it ran on.
 */
package com.weltavex.core.admin.service;

import com.weltavex.bedplate.handler.RSPComponentContainer;
import com.weltavex.core.base.service.AbstractService;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.ServiceResult;
import com.weltavex.core.base.service.SimpleServiceResult;

import java.util.Timer;
import java.util.TimerTask;

public class ShutdownRSPService extends AbstractService {
  private static final long serialVersionUID = 2L;

  /**
   * Reassigned by every doService call. The task reads it through the enclosing instance when it
   * cancels.
   */
  private Timer             timer;

  /**
   * @see com.weltavex.core.base.service.AbstractService#doService(com.weltavex.core.base.service.ServiceArgument)
   */
  @Override
  public ServiceResult doService(ServiceArgument arg) throws Exception {

    // The 5000 ms default applies only when no argument is passed. An argument brings its own
    // delay field, which also starts at 5000.
    long delay = 5000;
    if (arg != null)
      delay = ((Argument) arg).delay;

    // Integer division: a delay of 2500 ms is logged as 2 seconds.
    logger.info("platform will shutdown in " + (delay / 1000) + " seconds ...");

    this.timer = new Timer("RSPShutdownTimer");
    this.timer.schedule(new ShutDownTask(), delay);

    return new SimpleServiceResult();
  }

  /**
   * @see com.weltavex.core.base.service.AbstractService#getArgumentInstance()
   */
  @Override
  public Argument getArgumentInstance() {
    return new Argument();
  }

  public class ShutDownTask extends TimerTask {

    @Override
    public void run() {
      logger.info("start shutdown ...");
      // Stop runs before shutdown on the same container instance.
      RSPComponentContainer.getInstance().stop();
      RSPComponentContainer.getInstance().shutdown();
      logger.info("Finished shutdown.");
      // Cancelling from inside the running task ends the timer's thread after this task returns,
      // since it was the only task scheduled on it.
      timer.cancel();
    }
  }

  public class Argument implements ServiceArgument {

    private static final long serialVersionUID = 1L;

    /** Specifies the number of milliseconds to delay the shutdown */
    public long               delay            = 5000;
  }
}
