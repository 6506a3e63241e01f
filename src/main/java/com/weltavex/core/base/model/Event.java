package com.weltavex.core.base.model;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.helper.ISO8601FormatFactory;

import org.dom4j.Element;

/**
 * An observable event that sits outside the element tree. It has no parent, equality is decided by
 * its locator, and its date is held in milliseconds.
 */
public class Event extends ParameterizedElement implements IObservable{

	// the tag name used to serialize an event element
	public static final String XML_TAG_NAME_EVENT = Event.class.getSimpleName();

	private static final long serialVersionUID = 1L;

	// Event specific variables
	protected long date;

	/**
	 * Used only by getCopy, which overwrites every field.
	 */
	private Event() {

		super();
		date = 0;
	}

	/**
	 * Constructor of Event object.
	 * 
	 * @param id Event id.
	 * @param name Event name.
	 * @param eventType Event type.
	 * @param date Date of event.
	 */
	public Event(final String id, final String name, final String eventType, final long date) {

		super();
		setId(id);
		setName(name);
		setType(eventType);
		setDate(date);
	}

	/**
	 * Constructor of Event object.
	 * 
	 * @param eventElement Event in DOM notation.
	 */
	@SuppressWarnings("unchecked")
	public Event(final Element eventElement) {

	    // De-serialise super element
	    super.fromDom(eventElement, this);

	    // Deserialise event date
	    final String dateString = eventElement.attributeValue("Date");

	    try {
		// Any failure here, including a missing Date attribute, is wrapped in an RSPException that
		// carries the element's XML.
		date = ISO8601FormatFactory.getInstance().getXmlDateFormat().parse(dateString);
	    } catch (Exception e) {
		throw new RSPException("Error in XML Element:\n $element", "rsp.xml.elementError", "element", eventElement.asXML(), e);
	    }

	}

	/**
	 * Parses this object into a DOM tree.
	 * 
	 * @return The object in DOM.
	 */
	@Override
	public Element toDom() {

	    // Serialise event by using super element
	    final Element eventElement = super.toDom(XML_TAG_NAME_EVENT);

	    // Serialise event date
	    eventElement.addAttribute("Date", ISO8601FormatFactory.getInstance().getXmlDateFormat().format(date));

	    return eventElement;
	}

	/**
	 * Get event date.
	 * 
	 * @return Millis of event time.
	 */
	public long getDate() {

		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public ParameterizedElement getParent() {
		return null;
    }

	@Override
	public void setParent(ParameterizedElement pe) {

	    // Events are never attached to a tree, so attaching one always fails.
	    throw new UnsupportedOperationException("Event has no parent!");
	}

	/**
	 * Comparison of two Events is only true if their Locators are equal.
	 *
	 * @return True if the Locator of an event is equal to the argument provided.
	 */
	@Override
	public boolean equals(Object obj) {

	    if (this == obj) {
		return true;
	    }
	    if (!(obj instanceof Event)) {
		return false;
	    }

	    Event otherEvent = (Event) obj;
	    // Two events with equal locators must also have equal ids, or hashCode would break the
	    // equals contract.
	    return this.getLocator().equals(otherEvent.getLocator());
	}

	@Override
	public int hashCode() {

	    // A null id throws a NullPointerException here.
	    return id.hashCode();
	}

	@Override
	public Event getCopy() {
		Event event = new Event();
	    super.deepCopy(event);
	    // deepCopy covers only superclass state, so date is copied by hand.
	    event.date = date;
	    return event;
	}
}
