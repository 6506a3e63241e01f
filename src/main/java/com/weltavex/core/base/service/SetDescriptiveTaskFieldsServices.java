/*
 * Renames or retypes a descriptive task inside a script by changing the task object directly,
 * without a command. When persistence support exists and scripts come from the database, the task
 * is saved through its DAO inside a transaction. Afterwards any observer handler is told about the
 * whole script, so observers hear of the change whether or not anything was saved.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.model.DescriptiveTask;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.helper.Locator;

public class SetDescriptiveTaskFieldsServices extends AbstractService{


	private static final long serialVersionUID = 1L;

	@Override
	public ServiceResult doService(ServiceArgument arg) throws Exception {
		
		Argument	argument = (Argument) arg;
		
		Script script = FeatherliteAgent.getRootObject(argument.locator);
		DescriptiveTask descriptiveTask = FeatherliteAgent.getChildElement(script, argument.locator);
	
		// A null field means leave that value unchanged, so a caller may set only the name or only
		// the type.
		if (argument.name!=null)
	        descriptiveTask.setName(argument.name);
	    
	    if(argument.type!=null)
	    	descriptiveTask.setType(argument.type);
		
		// Both conditions must hold; otherwise the change stays in memory only.
		if (RSPContainerHelper.hasIntrinsicPersistenceSupport() && RSPContainerHelper.isScriptsFromDB()) {
			RSPTransaction transaction = FeatherliteAgent.getTransaction(this);
			
			RSPContainerHelper.getPersistenceHandler(true).getDescriptiveTaskDAO().save(descriptiveTask);
			
			transaction.commit();
		}
		
		// The handler is fetched with false and may be null, which the check below covers.
		ObserverHandler obHandler = RSPContainerHelper.getObserverHandler(false);
		if (obHandler != null)
			obHandler.update(Script.class.getName(), script);
		
		return new SimpleServiceResult(ServiceResult.SUCCESS);
	}

	@Override
	public Argument getArgumentInstance() {
		return new Argument();
	}
	
	public class Argument implements ServiceArgument {
		
		private static final long serialVersionUID = 1L;

		public Locator locator;
		public String name;
		public String type;
		
	}
}
