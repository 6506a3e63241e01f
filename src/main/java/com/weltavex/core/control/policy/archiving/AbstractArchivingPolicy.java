package com.weltavex.core.control.policy.archiving;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.IPolicyContainer;
import com.weltavex.core.base.model.Workflow;
import com.weltavex.core.base.policy.AbstractPolicy;
import com.weltavex.core.control.policy.ArchivingPolicy;

import org.apache.log4j.Logger;

/**
 * Base class of archiving policies. Subclasses implement the archiving of a workflow.
 */
public abstract class AbstractArchivingPolicy extends AbstractPolicy implements ArchivingPolicy
{
    private static final long serialVersionUID = 1L;
    /**
     * Public and static: subclasses log under this class's category.
     */
    public static Logger logger = Logger.getLogger(AbstractArchivingPolicy.class);

    /**
    * Archives the given workflow.
    *
    * @param workflow the workflow which is supposed to be archived.
    */
   @Override
   public abstract void archive(Workflow workflow);

   @Override
   public String getType() 
   {
      // Every subclass reports ArchivingPolicy.POLICY_KEY as its type.
      return POLICY_KEY;
   }
   @Override
   public String getName() 
   {
      // The fully qualified class name, so each subclass has a distinct name.
      return getClass().getName();
   }

   /**
    * validation method of archiving policies. It ensures that archiving policies are installed to Workflow
    * objects only.
    */
   @Override
   public void validate(IPolicyContainer container) 
   {
      // A null container also fails instanceof and is rejected.
      if(!(container instanceof Workflow))
      {
         // If an ArchivingPolicy is set to a policy object which is not a Workflow, it should be flagged.
         String msg = getClass().getSimpleName() + " con be configured on Workflow objects only.";
         // The message is also attached as the "message" property.
         RSPException rspE = new RSPException(msg, "rsp.message");
         rspE.addProperty("message", msg);
         throw rspE;
      }
   }
}
