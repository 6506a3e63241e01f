/*
 * Renames a script element or changes its time ordering by editing it directly, without a command.
 * The locator gives the root script and, within it, the element to change. When persistence is
 * enabled, the root script is updated through its DAO inside a transaction. Observers are then
 * notified with a one-element list holding the root script.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

import java.util.ArrayList;
import java.util.List;

public class SetScriptFieldsService extends AbstractService{

	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		
		Argument 		argument	= (Argument) arg;
	    Script			script		= FeatherliteAgent.getRootObject(argument.locator);
	    // Edits land on this child, but the root script is what gets persisted and broadcast
	    // below.
	    Script			scriptChild	= FeatherliteAgent.getChildElement(script, argument.locator);
	    
	    // A null field leaves that value unchanged, so name and timeOrdering can be set
	    // independently.
	    if (argument.name!=null)
	        scriptChild.setName(argument.name);
	    
	    if(argument.timeOrdering!=null)
	        scriptChild.setTimeOrdering(argument.timeOrdering);
	    
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
			
			RSPContainerHelper.getPersistenceHandler(true).getScriptDAO().update(script);
			
			transaction.commit();
		}
		
		ObserverHandler obHandler = RSPContainerHelper.getObserverHandler(false);
		if (obHandler != null) {
			// updateAll takes a list, so the single root script is wrapped;
			// SetDescriptiveTaskFieldsServices calls update with the script alone instead.
			List parentList = new ArrayList<>();
			parentList.add(script);
			obHandler.updateAll(Script.class.getName(), parentList);
		}
		
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}


	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	
	public class Argument implements ServiceArgument {
		
		private static final long serialVersionUID = 1L;
		public Locator		locator;
		public String		name;
		public String		timeOrdering;
	}
	
}
