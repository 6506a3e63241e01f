/*
 * Builds a new order by copying a template, sets the given id, name and date, records the
 * template's id as the order type, and adds it through an AddOrderCommand. The inner command is
 * kept so undo can delegate to it.
 */
package com.weltavex.core.base.command;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.Order;

public class CreateOrderFromTemplateCommand extends AbstractCommand {

	protected Order template;
	protected String id;
	protected String name;
	protected long date;
	protected Order order;
	protected AddOrderCommand command;

	public void setId(String id) {
		this.id = id;
	}

	public Order getOrder() {
		return order;
	}

	public void setTemplate(Order template) {
		this.template = template;
	}

	public void doCommand() {

		if (template == null) {
			throw new RSPException("order Template is null!", "rsp.null", "something", "order Template");
		}

		// Any order passed to setOrder is replaced here by the fresh copy.
		order = template.getCopy();
		order.setId(this.id);
		order.setName(this.name);
		order.setDate(this.date);
		// The type field links the copy back to the template by the template's id.
		order.setType(template.getId());

		command = new AddOrderCommand();
		command.setOrder(order);
		command.doCommand();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public void undo() {

		// command stays null when doCommand never ran or failed on a null template, and then undo
		// does nothing.
		if (command != null) {
			command.undo();
		}
	}	
}
