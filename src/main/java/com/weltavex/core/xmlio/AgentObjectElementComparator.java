/*
 * Sorts dom4j elements for export with the same branch order as AgentObjectComparator, but reads
 * the element name, the "Type" attribute and the "Id" attribute in place of class name, type and
 * id.
 */
package com.weltavex.core.xmlio;

import java.util.Comparator;

import org.dom4j.Element;

/**
 * Compares two AgentObject elements for ordering them on export.
 * Templates first, then Orders, Resources, Scripts, Workflows and WorkCalendars.
 * Sorted by element names first, then type and id!
 *
 */
public class AgentObjectElementComparator
    implements
        Comparator<Element> {

    @Override
    public int compare(Element o1, Element o2) {
        String c1Name = o1.getName();
        String c2Name = o2.getName();

        // dom4j returns null for an absent attribute. An element without Type throws
        // NullPointerException at the equals calls below, and a missing Id throws when ids are
        // compared.
        String t1 = o1.attributeValue("Type");
        String t2 = o2.attributeValue("Type");

        String id1 = o1.attributeValue("Id");
        String id2 = o2.attributeValue("Id");

        boolean b1IsTemplate = t1.equals("Template");
        boolean b2IsTemplate = t2.equals("Template");

        // Same element name: templates come first and are ordered by Id, others by Type and then
        // Id. Ids compare as strings, so "10" sorts before "9".
        if (c1Name.equals(c2Name)) {
            if (b1IsTemplate && b2IsTemplate) {
                return id1.compareTo(id2);
            }
            else if (b1IsTemplate) {
                return -1;
            }
            else if (b2IsTemplate) {
                return 1;
            }
            else {
                if (!t1.equals(t2)) {
                    return t1.compareTo(t2);
                }
                return id1.compareTo(id2);
            }
        }
        else if (b1IsTemplate && b2IsTemplate) {
            if (c1Name.equals("Order")) {
                return -1;
            }
            else if (c2Name.equals("Order")) {
                return 1;
            }
            else if (c1Name.equals("Resource")) {
                return -1;
            }
            else if (c2Name.equals("Resource")) {
                return 1;
            }
            else {
                return c1Name.compareTo(c2Name);
            }
        }
        else if (b1IsTemplate) {
            return -1;
        }
        else if (b2IsTemplate) {
            return 1;
        }
        else if (c1Name.equals("Order")) {
            return -1;
        }
        else if (c2Name.equals("Order")) {
            return 1;
        }
        else if (c1Name.equals("Resource")) {
            return -1;
        }
        else if (c2Name.equals("Resource")) {
            return 1;
        }
        else if (c1Name.equals("Script")) {
            return -1;
        }
        else if (c2Name.equals("Script")) {
            return 1;
        }
        else if (c1Name.equals("Workflow")) {
            return -1;
        }
        else if (c2Name.equals("Workflow")) {
            return 1;
        }
        else if (c1Name.equals("WorkCalendar")) {
            return -1;
        }
        else if (c2Name.equals("WorkCalendar")) {
            return 1;
        }
        else {
            return c1Name.compareTo(c2Name);
        }
    }

}
