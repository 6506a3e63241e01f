/*
 * Creates a new order by copying a template order. doService looks up the template by id and
 * rejects a missing template. It also rejects an order id already in the order map, unless
 * overwriting is enabled in configuration. Otherwise it commits one command carrying the template,
 * the trimmed id, the date and the name.
 */
package com.weltavex.core.base.service;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.command.CreateOrderFromTemplateCommand;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Order;
import com.weltavex.core.base.transaction.RSPTransaction;

/**
 * Creates Orders from Template
 */
public class CreateOrderFromTemplate extends AbstractService {
    private static final long serialVersionUID = 1L;

    @Override
    public Argument getArgumentInstance() {
	return new Argument();
    }

    @Override
    public ServiceResult doService(ServiceArgument arg) {
	Argument argument = (Argument) arg;

	ElementMap orderMap = RSPContainerHelper.getOrderMap(true);

	Order template = (Order) orderMap.getEntryBy(argument.templateId);

	if (template == null)
	    throw new RSPException("$something with id $id does not exist", "rsp.notExistWithId", "something",
		    "Template", "id", argument.templateId);

	// The id is trimmed before both the existence check and the command, so " A1 " and "A1" name
	// the same order, although the error message shows the untrimmed id. The check is skipped when
	// the isOverWriteAgentObject property for this class reads true.
	if (orderMap.containsKey(argument.orderId.trim())
		&& !RSPConfig.getPropertyBool(getClass().getName(), "isOverWriteAgentObject", null))
	    throw new RSPException("$something with id $id already exists!", "rsp.existWithId", "something",
		    "Order", "id", argument.orderId);

	CreateOrderFromTemplateCommand command = new CreateOrderFromTemplateCommand();
	command.setTemplate(template);
	command.setId(argument.orderId.trim());
	command.setDate(argument.date);
	command.setName(argument.orderName);

	RSPTransaction tx = FeatherliteAgent.getTransaction(this);
	tx.addCommand(command);
	tx.commit();
	return new SimpleServiceResult(ServiceResult.SUCCESS);
    }

    public class Argument implements ServiceArgument {
	private static final long serialVersionUID = 1L;

	public String orderId;

	public String templateId;

	public String orderName;

	public long date;
    }
}
