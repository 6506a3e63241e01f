package com.weltavex.core.control.handler;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.control.command.ArchiveWorkflowCommand;
import com.weltavex.core.control.command.FinalizeWorkflowCommand;
import com.weltavex.core.control.controller.AbstractPlanBasedController;
import com.weltavex.core.control.controller.PlanBasedWorkflowController;
import com.weltavex.core.helper.ISO8601;
import com.weltavex.core.helper.ISO8601Duration;
import com.weltavex.core.planning.command.ClearWorkflowCommand;
import com.weltavex.core.planning.command.PlanWorkflowCommand;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Scheduler for plan-based workflow controllers: runs queued commands, plans newly added workflows,
 * executes due controllers and archives and finalizes finished ones.
 */
public class SimplePlanBasedScheduler extends AbstractScheduler 
{
   /**
    * All calls to the control handler go through this reference, which is set once in the
    * constructor.
    */
   private SimplePlanBasedControlHandler controlHandler;

   public static final String TIMER_NAME = "SimplePlanBasedScheduler";
   
   // running flag is true, if the scheduler is executing at all.
   private volatile boolean running;

   // object to guard accesing the nextWakeUpTime variable.
   private Object guardNextWakeUpTime = new Object();
   // Holds the earliest time of wakeup. The scheduler only sleeps if the wakup-time lies in the future
   private long nextWakeUpTime = 0;
   
   // iterate the loop of this scheduler as long as there is a reason to do it.
   private volatile boolean isOn = true;
  
   // local ISO8601 instance for formatting times
   private ISO8601 df;
   // local ISO8601Duration instance for formatting times
   private ISO8601Duration durf;
   
   /**
    * standard constructor, gets a SimplePlanBasedcontrolhandler and keeps it for later reference.
    * 
    * @param controlHandler SimplePlanBasedControlHandler to work with.
    */
   public SimplePlanBasedScheduler(SimplePlanBasedControlHandler controlHandler)
   {
      this.controlHandler = controlHandler;
      isOn = true;      
       
      df = new ISO8601();
      durf = new ISO8601Duration();
   }
   
   /**
    * cancel executing.
    */
   @Override
   public boolean cancel() 
   {
      // Once isOn is false, the loop ends at its next check. A thread waiting in run() is woken
      // here only while running is false.
      isOn = false;
      if(!running)
      {
         // If not running, wake up the waiting scheduler thread
         synchronized(this)
         {
            // notify must hold the monitor of this, the same one run() waits on. Without it the
            // call throws IllegalMonitorStateException.
            notify();
         }
      }
      return super.cancel();
   }
   
   /**
    * Helper method that runs the commands queued at the control handler in one transaction.
    */
   private void runCommands()
   {
      // All queued commands go into one transaction and one commit. A failing commit is logged and
      // not retried here.
      List allCommands = controlHandler.getCommands();
      RSPTransaction currentTransaction = FeatherliteAgent.getTransaction(this);
      
      logger.debug("run " + currentTransaction);
      // iterate through queue and add them to the new transaction.
      for (Object object: allCommands) 
      {
         Command nextCommand = (Command) object;
         logger.info("adding command " + nextCommand.getClass().getSimpleName());
         currentTransaction.addCommand(nextCommand);
      }
      
      // and commit.
      try
      {
         currentTransaction.commit();
      }
      catch(Exception rspE)
      {
         logger.error("Error while performing commands. ");
         logger.error(rspE,rspE);
      }      
   }
   
   /**
    * Planning the Controllers added to the list: Workflows which are not yet planned get a
    * PlanWorkflowCommand, which is committed in one transaction. Afterwards each such workflow
    * is checked again: if it is planned now, its controller is scheduled, otherwise the workflow
    * is rolled back with a ClearWorkflowCommand.
    * 
    * @param clockTime current time of the scheduler Thread.
    */
   private void schedule(long clockTime)
   {
      logger.info("Schedule...");
      // The handler gets the same clockTime that execute and archiveAndFinalize use in this
      // iteration.
      controlHandler.setClockTime(clockTime);
      List addedControllers = controlHandler.getAddedControllers();
      // With nothing added, no transaction is taken and nextWakeUpTime is left unchanged.
      if(addedControllers.isEmpty())
      {
         return;
      }
      
      logger.info(addedControllers);
      // Starting at Long.MAX_VALUE, any scheduled start time lowers it. If nothing is scheduled,
      // the update at the end leaves nextWakeUpTime as it is.
      long earliest = Long.MAX_VALUE;
            
      RSPTransaction ss = FeatherliteAgent.getTransaction(this);
      
      // Keeps the controllers whose plan commands are in ss, so their state can be checked after
      // the commit.
      List notPlanned = new LinkedList();
              
      // plan the workflow and apply planning policy. 
      for(PlanBasedWorkflowController next: (List<PlanBasedWorkflowController>)addedControllers)
      {
         Workflow w = next.getWorkflow();
         // Enum compareTo follows declaration order, so every state declared before PLANNED needs
         // planning.
         if(w.getState().compareTo(PlanningState.PLANNED) < 0)
         {
            // WF should be planned, first try, then commit, then check.
            notPlanned.add(next);
         
            PlanWorkflowCommand pwfc = new PlanWorkflowCommand();
            pwfc.setWorkflow(w);
            ss.addCommand(pwfc);
         }
         else
         {
            // Workflow fulfilled planning requirement: Add the controller to the lists, priority, etc.
            controlHandler.addScheduledController(next);
            long expected = next.getExpectedStartTime();
            if(expected < earliest)
            {
               earliest = expected;
            }
         }
      }
      
      try
      {
         // A failed commit is only logged. The loop below still checks each workflow, and those
         // not planned are cleared.
         ss.commit();
      }
      catch(Exception e)
      {
         logger.error(e, e);
      }
      
      for(PlanBasedWorkflowController next: (List<PlanBasedWorkflowController>)notPlanned)
      {
         Workflow w = next.getWorkflow();
         if(w.getState().compareTo(PlanningState.PLANNED) >= 0)
         {
            // initializeTime runs before the controller is scheduled and before its expected start
            // time is read.
            next.initializeTime();
            // Workflow fulfilled planning requirement: Add the controller to the lists, priority, etc.
            controlHandler.addScheduledController(next);
            long expected = next.getExpectedStartTime();
            if(expected < earliest)
            {
               earliest = expected;
            }
         }
         else
         {
            logger.info("Rolling back workflow " + w.getId());
            // Workflow should have been planned. Do RollBack
            RSPTransaction s2 = FeatherliteAgent.getTransaction(this);
            ClearWorkflowCommand cwc = new ClearWorkflowCommand();
            cwc.setWorkflow(w);
            s2.addCommand(cwc);
            try
            {
               s2.commit();
            }
            catch(Exception e)
            {
               logger.error("Could not roll back workflow :" + w.getId());
               logger.error(e, e);
            }
         }
      }
      // This only lowers the wake-up time. With nextWakeUpTime 5000 and earliest 3000 it becomes
      // 3000; with earliest Long.MAX_VALUE it stays 5000.
      synchronized(guardNextWakeUpTime)
      {
         if(nextWakeUpTime > earliest)
         {
            nextWakeUpTime = earliest;
         }
      }
   }
 
   /**
    * The execution of controllers is split into two parts: First the scheduler checks which controllers are
    * due at the clockTime and calls execute on them. Then it checks which controllers changed the expected
    * start time and updates them at the control handler.
    * 
    * @param clockTime is the current Time according to the scheduler thread
    */
   private void execute(long clockTime)
   {
      long earliest = Long.MAX_VALUE;
      
      // execute all controllers which have planned or started execution time lower than currentTime.
      Iterator workflows = controlHandler.getSortedControllers().iterator();
      // The loop stops at the first controller whose start time lies after clockTime, so it relies
      // on the list being ordered by expected start time.
      boolean iterate = true;
      while(workflows.hasNext() && iterate == true)
      {
         PlanBasedWorkflowController control = (PlanBasedWorkflowController)workflows.next();
         long startTime = control.getExpectedStartTime();
         logger.info(control.getId()+" expected time "+df.format(control.getExpectedStartTime()));
         if(startTime > clockTime)
         {
            logger.info("Controller " + control.getId() + " ignored.");
            // Only the first controller that is not due adds to earliest, since it is the earliest
            // pending one in that order.
            earliest = Math.min(earliest, startTime);
            iterate = false;
         }
         else
         {
            PlanningState controllerState = control.getState();
            boolean isPaused = control.isPaused();
            boolean isError = controllerState.equals(PlanningState.ERROR);
            boolean isWarning = controllerState.equals(PlanningState.WARNING);
            // Paused, ERROR and WARNING controllers are skipped but stay in the list, and they do
            // not lower earliest.
            if(isPaused || isError || isWarning)
            {
               logger.debug("workflow " + control.getId() + " is paused.");
            }
            else if(!controllerState.equals(PlanningState.EXECUTED) && !controllerState.equals(PlanningState.STOPPED))
            {
               logger.info("Executing " + control.getWorkflow().getLocator().toString());
               try
               {
                  // An exception is logged so the following due controllers still run. The updated
                  // start time is read afterwards either way.
                  control.execute(clockTime);
               }
               catch(Exception rspE)
               {
                  logger.error(rspE, rspE);
               }
               
               long currentStartTime = control.getUpdatedStartTime();
               
               if(currentStartTime != startTime)
               {
                  // Start time of controller changed during execution: Update the schedule.
                   if(currentStartTime < earliest)
                   {
                      earliest = currentStartTime;
                   }
                   // A changed start time is handed back to the handler, and it can lower the
                   // wake-up time.
                   controlHandler.updateController(control);
               }
            }
         }
      }
      synchronized(guardNextWakeUpTime)
      {
         if(nextWakeUpTime > earliest)
         {
            nextWakeUpTime = earliest;
         }
      }
   }
   
   /**
    * The due controllers which are executed, stopped or closed are removed, their workflows are archived
    * and finalized.
    *
    * @param clockTime is the current Time according to the scheduler thread
    */   
   private void archiveAndFinalize(long clockTime)
   {
      // Finalize commands of all finished controllers collect here and commit once after the loop.
      // Archiving runs at once through doCommand.
      RSPTransaction ss3 = FeatherliteAgent.getTransaction(this);
      
      Iterator workflows = controlHandler.getSortedControllers().iterator();
      boolean iterate = true;
      while(workflows.hasNext() && iterate == true)
      {
         PlanBasedWorkflowController control = (PlanBasedWorkflowController)workflows.next();

         // Same early stop as in execute: controllers after the first one not yet due are not
         // looked at.
         if(control.getExpectedStartTime() > clockTime)
         {
            iterate = false;
         }
         else
         {
            PlanningState controllerState = control.getState();
            if(controllerState == PlanningState.EXECUTED || controllerState == PlanningState.STOPPED 
                  || controllerState == PlanningState.CLOSED)
            {
               // The entry is removed before archiving, so a failing archive or finalize does not
               // keep it in the schedule.
               controlHandler.removeEntry(control);
               Workflow wf = control.getWorkflow();
               
               try
               {
                  // Archive the workflow right away
                  ArchiveWorkflowCommand awc = new ArchiveWorkflowCommand();
                  awc.setWorkflow(wf);
                  // If archiving fails, it is logged and finalizing is still queued.
                  awc.doCommand();
               }
               catch(Exception e)
               {
                  logger.error("Error during archiving workflow " + wf.getId());
                  logger.error(e, e);
               }               
               try
               {
                  // Finalizing is committed with the transaction below
                  FinalizeWorkflowCommand fwc = new FinalizeWorkflowCommand();
                  fwc.setWorkflow(wf);
                  ss3.addCommand(fwc);
               }
               catch(Exception e)
               {
                  logger.error("Error during archiving workflow " + wf.getId());
                  logger.error(e, e);
               }                                  
            }
         }
      }
      try
      {
         ss3.commit();
      }
      catch(Exception e)
      {
         logger.error("Error while committing transaction!");
         logger.error(e, e);
      }
   }
   
   /**
    * Execution of SimplePlanBasedScheduler logic happens here.
    * 
    * In each iteration the queued commands are run first. If the control handler is STARTED, the
    * scheduler then calls:
    * 
    * schedule: planning; placing the controller correctly in all datastructures to get the rest done.
    * 
    * execute: executes the due controllers.
    *  
    * archiveAndFinalize: archives and finalizes done workflows.
    * 
    * If no commands are queued afterwards, the scheduler sleeps until nextWakeUpTime or until it is notified.
    */
   @Override
   public void run() 
   {
      while (isOn ) 
      {
         running = true;
         // One clock time per iteration is shared by all three phases.
         long clockTime = System.currentTimeMillis();

         logger.info("Scheduler woke up. Time is " + df.format(clockTime));
         
         // Handling the wake-up time.
         long priorWakeUpTime;
         synchronized(guardNextWakeUpTime)
         {
            // Wake-up time reached: reset it
            if(nextWakeUpTime <= clockTime)
            {
               nextWakeUpTime = Long.MAX_VALUE;
            }
            // Used only to log whether this iteration changed the wake-up time.
            priorWakeUpTime = nextWakeUpTime;
         }
         try
         {
            // execute commands of last iteration
            runCommands();
            
            // Queued commands run in any state; planning, execution and archiving run only when
            // STARTED.
            if(controlHandler.getState() == ControlHandlerState.STARTED)
            {
               // schedule->execute->archive. 
               //   schedule: planning; placing the controller correctly 
               //      in all datastructures to get the rest done.
               //   execute: executes the due controllers.
               //   archive: archives done workflows.
               schedule(clockTime);
               execute(clockTime);
               archiveAndFinalize(clockTime);
            }
         }
         catch(Exception e)
         {
            // Some runtime exception, log it and go on
            logger.error(e,e);
         }

         // Sleep only if no new commands were queued meanwhile, otherwise do another iteration
         if(!controlHandler.hasCommands())
         {
            // sleep until nextWakeUpTime - currentTime.
            long sleepTime = 0;
            synchronized(guardNextWakeUpTime)
            {
               // With wake-up 10000 and now 9400, sleepTime is 600 ms. With Long.MAX_VALUE the
               // wait is long enough that only notify ends it.
               sleepTime = nextWakeUpTime - System.currentTimeMillis();
               if(nextWakeUpTime != priorWakeUpTime)
               {
                  logger.info("Next Wakeup: "+df.format(nextWakeUpTime) +"; Delay of scheduling: "+durf.format(sleepTime));
               }
               else
               {
                  logger.info("No new wake-up time, keeping it at "+df.format(nextWakeUpTime)+" Delay of scheduling: "+durf.format(sleepTime));                  
               }
            }
            
            if(sleepTime > 0)
            {
               // Cleared before waiting so cancel() sends notify.
               running = false;
               try
               {
                  synchronized(this)
                  {
                     // wait releases the monitor and returns on notify or timeout; either leads to
                     // another iteration. A command queued while running was still set sent no
                     // notify, so it is looked for here.
                     if(isOn && !controlHandler.hasCommands())
                     {
                        this.wait(sleepTime);
                     }
                  }
               }
               catch (InterruptedException e) 
               {
                  logger.info("Woken up by interruption...");
               }
            }
         }
         if(isOn)
         {
            logger.info("Doing another iteration due to added commands or wakeup...");
         }
         
         // Also cleared for iterations that did not sleep.
         running = false;       
      }
      logger.info("Gracefully exiting the SimplePlanBasedScheduler.");
   }
   @Override
   public boolean isRunning() {
      return running;
   }
}
