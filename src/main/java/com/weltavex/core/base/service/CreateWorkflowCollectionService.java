/*
 * Creates workflows for several orders in one transaction. doService resolves every order id and
 * pairs each order with the script named by its script parameter in a create-workflow command.
 * Only after that does it add all the commands and commit. A missing order therefore throws before
 * the transaction is even obtained, so nothing is committed for any of the ids.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.Command;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.model.Script;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.planning.command.CreateWorkflowCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CreateWorkflowCollectionService extends AbstractService {

    private static final long serialVersionUID = 1L;

    @Override
    public Argument getArgumentInstance() {
	return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument arg) {
	Argument argument = (Argument) arg;

	ElementMap orderMap = RSPContainerHelper.getOrderMap(true);
	// The list is sized to the number of ids, and a null collection throws here; an empty
	// collection leads to a commit with no commands.
	List<Command> commands = new ArrayList<Command>(argument.orderIds.size());
	for (String orderId : argument.orderIds) {
	    Order order = (Order) orderMap.getEntryBy(orderId);

	    if (order == null) {
		String msg = "Order with orderId " + orderId + " not found.";
		RSPException e = new RSPException(msg, "datamodel.agentObjectNotFound");
		e.addProperty("className", "Order");
		e.addProperty("key", orderId);
		throw e;
	    }

	    // get the script object
	    ElementMap scriptMap = RSPContainerHelper.getScriptMap(true);
	    // The order's script parameter is cast to StringParameter and its value is used as the
	    // script id. The script found is not checked, so an unknown id reaches the command as
	    // whatever getEntryBy returns.
	    Script script = (Script) scriptMap.getEntryBy(((StringParameter) order.getParameterBy("script"))
		    .getValue());

	    // create the create workflow command
	    CreateWorkflowCommand command = new CreateWorkflowCommand();
	    command.setOrder(order);
	    command.setScript(script);
	    commands.add(command);
	}

	// add and close tx
	RSPTransaction tx = FeatherliteAgent.getTransaction(this);
	for (Command command : commands) {
	    tx.addCommand(command);
	}
	tx.commit();

	return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    public class Argument implements ServiceArgument {

	private static final long serialVersionUID = 1L;

	public Collection<String> orderIds;

    }

}
