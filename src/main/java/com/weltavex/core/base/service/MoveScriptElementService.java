/*
 * Moves one script element a step within its parent script by queuing a move command in a
 * transaction and committing it. The same locator is used first to find the root script and then
 * to find the element inside it.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.command.MoveScriptElementCommand;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.ScriptElement;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class MoveScriptElementService
extends AbstractService
{
    private static final long serialVersionUID = 1L;
    
    public ServiceResult doService(final ServiceArgument argument) throws Exception {
        final Argument arg = (Argument)argument;
        final Script scr = (Script)FeatherliteAgent.getRootObject(arg.locator);
        // The locator must point at a script element rather than the script itself, or the cast to
        // ScriptElement fails.
        final ScriptElement element = (ScriptElement)FeatherliteAgent.getChildElement(scr, arg.locator);
        final Script parent = (Script)element.getParent();
        // The commit is in a finally block, so it runs even if building the command throws, and
        // then the transaction may be committed without the move command.
        final RSPTransaction tr = FeatherliteAgent.getTransaction(this);
        try {
            final MoveScriptElementCommand mov = new MoveScriptElementCommand();
            mov.setDown(arg.down);
            mov.setElement(element);
            mov.setParent(parent);
            tr.addCommand(mov);
        }
        finally {
            tr.commit();
        }
        return new SimpleServiceResult(ServiceResult.SUCCESS);
    }
    
    public Argument getArgumentInstance() {
        return new Argument();
    }
    
    public class Argument implements ServiceArgument
    {
        private static final long serialVersionUID = 1L;
        public Locator locator;
        public boolean down;
        
        /**
         * down defaults to false, so callers must set it to move the element downward.
         */
        public Argument() {
            this.down = false;
        }
    }
}
