package com.weltavex.core.control.policy.archiving;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ICoreObject;
import com.weltavex.core.base.model.Workflow;

public class NoArchiving extends AbstractArchivingPolicy
{
   private static final long serialVersionUID = 1L;

   @Override
   public void archive(Workflow workflow) 
   {
      // Only logs; nothing is stored.
      logger.info("system is configured not to archive workflow " + workflow.getId());
   }
   
   /**
    * The ICoreObject parameter overloads rather than overrides validate(IPolicyContainer), so
    * calls through IPolicyContainer still use the inherited check.
    */
   public void validate(ICoreObject coreObject)
   {
      if(!(coreObject instanceof Workflow))
      {
         // If an ArchivingPolicy is set to an object which is not a Workflow, it should be flagged.
         String msg = getClass().getSimpleName() + " con be configured on Workflow objects only.";
         RSPException rspE = new RSPException(msg, "rsp.message");
         rspE.addProperty("message", msg);
         throw rspE;
      }
   }    
}
