/*
 * Orders agent objects for export by their simple class name, the type string read through
 * ICoreObject, and their id. CollectAgentModelForExport sorts its flattened list with it.
 */
package com.weltavex.core.xmlio;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.ICoreObject;

import java.util.Comparator;

/**
 * Compares two AgentObjects for ordering them on export.
 * Templates first, then Orders, Resources, Scripts, Workflows and WorkCalendars.
 * Sorted by classes first, then type and id!
 *
 */
public class AgentObjectComparator
    implements
        Comparator<IAgentObject>
{

    @Override
    public int compare(IAgentObject o1, IAgentObject o2) {
        String c1Name = o1.getClass().getSimpleName();
        String c2Name = o2.getClass().getSimpleName();

        // Each argument must also be an ICoreObject or this cast throws ClassCastException; a null
        // type or id throws NullPointerException further down.
        String t1 = ((ICoreObject) o1).getType();
        String t2 = ((ICoreObject) o2).getType();

        String id1 = o1.getId();
        String id2 = o2.getId();

        boolean b1IsTemplate = t1.equals("Template");
        boolean b2IsTemplate = t2.equals("Template");

        // Same class: templates come first and compare by id, other objects compare by type and
        // then by id. Two Orders of types "B" and "A" put "A" first.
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
