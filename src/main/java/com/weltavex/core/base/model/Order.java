package com.weltavex.core.base.model;

import com.weltavex.core.base.FeatherliteAgent;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.constants.PlanningState;
import com.weltavex.core.base.model.constants.ProcessingState;
import com.weltavex.core.helper.ISO8601FormatFactory;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.xmlio.DomHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map.Entry;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * An order carrying management data, policies, a planning state and a processing state.
 */
public class Order extends PolicyContainer implements ICoreObject
{
    private static final long serialVersionUID = 3L;
    /**
     * Milliseconds since the epoch. The three-argument and private constructors set it to the
     * current time; the XML constructor and getCopy overwrite it.
     */
    protected long date = 0;             // Creation Date of the order
    protected PlanningState state = PlanningState.CREATED;
    protected ProcessingState processingState = ProcessingState.OPEN;
    protected ManagementData managementData = new ManagementData("mgmtData", "Management Data", "ManagementData");


    /**
     * Set through setParent, which accepts only an Order. getCopy gives the copy this same
     * reference rather than a copied parent.
     */
    protected Order parent;

    @Override
    public Lock getLock()
    {
        return lock;
    }

    /**
     * Fair lock, so waiting threads acquire it roughly in arrival order. Nothing in this class
     * locks it itself.
     */
    private final Lock lock = new ReentrantLock(true);

    /**
     * Used by {@link #getCopy()}.
     */
    private Order()
    {
        // getCopy overwrites both steps: it sets the original's date and replaces the management
        // data with a copy.
        date = System.currentTimeMillis();
        managementData.setParent(this);
    }

    /**
     * @param id
     * @param name
     * @param type
     */
    public Order(String id, String name, String type)
    {
        super();
        this.setId(id);
        this.setName(name);
        this.setType(type);
        date = System.currentTimeMillis();

        managementData.setParent(this);

    }

    /**
     *
     * @param id
     * @param name
     * @param type
     * @param date
     */
    public Order(String id, String name, String type, long date)
    {
        super();
        this.setId(id);
        this.setName(name);
        this.setType(type);
        // Unlike the three-argument form, keeps the caller's time instead of the current one.
        setDate(date);

        managementData.setParent(this);
    }

    /**
     * @return the creationDate
     */
    public long getDate()
    {
        return date;
    }

    /**
     * @param date
     */
    public void setDate(long date)
    {
        this.date = date;
    }

    public ManagementData getManagementData()
    {
        return managementData;
    }

    public void setManagementData(ManagementData managementData)
    {
        this.managementData = managementData;
        // Re-parents the given object so that walking up its parent chain reaches this order. A
        // null argument fails here with a NullPointerException.
        this.managementData.setParent(this);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof Order)) return false;
        Order oZ = (Order) obj;
        // Equality depends on the id alone, so two orders with the same id but different states,
        // dates or parameters are equal. hashCode uses the same id, which keeps the two
        // consistent.
        return this.getId().equals(oZ.getId());
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
    //----------------- state machine ----------------------------

    public PlanningState getState()
    {
        return state;
    }

    /**
     * @param newState
     */
    public void setState(PlanningState newState)
    {
        this.state = newState;
    }

    // XML Methods ---------------------------------------------------------------

    @Override
    public Element toDom()
    {
        Element orderElement = super.toDom("Order");

        // The date is always written, using the shared ISO 8601 XML date format; the XML
        // constructor parses it back with the same format.
        orderElement.addAttribute("Date", ISO8601FormatFactory.getInstance().getXmlDateFormat().format(date));

        if (processingState != ProcessingState.OPEN)
        {
            orderElement.addAttribute("ProcessingState", processingState.toString());
        }

        List<Element> list = new ArrayList<Element>();

        if (managementData != null)
        {
            if (managementData.parameterMap.size() != 0)
            {
                list.add(managementData.toDom());
            }
        }

        // Each policy entry becomes a Policy element with Type and Policy attributes, in the
        // HashMap's iteration order. For example, type routing mapped to name fast gives Type
        // routing and Policy fast.
        for (Entry<String, String> ent : policyMap.entrySet())
        {
            String pType = ent.getKey();
            String polName = ent.getValue();
            Element policyElement = DocumentFactory.getInstance().createElement("Policy");
            policyElement.addAttribute("Type", pType);
            policyElement.addAttribute("Policy", polName);
            list.add(policyElement);
        }

        DomHelper.addTo(orderElement, list);
        return orderElement;
    }

    /**
     * @param element
     */
    @SuppressWarnings("unchecked")
    public Order(Element element)
    {
        // Reads Id, Name, Type and all Parameter children first. Failures there are raised by
        // fromDom itself, outside this constructor's catch.
        super.fromDom(element, this);
        try
        {
            String ts = element.attributeValue("Date");
            date = ISO8601FormatFactory.getInstance().getXmlDateFormat().parse(ts);

            Element MgmtDataEl = element.element("ManagementData");
            if (MgmtDataEl != null)
            {
                managementData = new ManagementData(MgmtDataEl);
            }
            // Runs in both cases, so the default management data is also parented to this order.
            managementData.setParent(this);

            List<Element> l = element.elements("Policy");
            for (Element policyEl : l)
            {
                String pType = policyEl.attributeValue("Type");
                String polName = policyEl.attributeValue("Policy");
                // Policy children are added in document order, so a repeated Type keeps the last
                // name.
                addPolicy(pType, polName);
            }

            String procState = element.attributeValue("ProcessingState");
            if (procState != null)
            {
                processingState = ProcessingState.valueOf(procState);
            }
        }
        catch (Exception e)
        {
            String msg = "Error in XML Element:\n $element";
            // The whole offending element is attached as XML under the element property, with the
            // original exception as the cause.
            throw new RSPException(msg, "rsp.xml.elementError", "element", element.asXML(), e);
        }
    }

    // Methods from ICoreObject ----------------------------------------------------------------

    @Override
    public Order getCopy()
    {
        // super.deepCopy then copies the id, name, type and every parameter onto this bare
        // instance.
        Order order = new Order();
        super.deepCopy(order);
        order.state = this.state;
        order.date = this.date;
        order.processingState = this.processingState;

        order.setParent(this.parent);

        // The copy gets its own ManagementData from getCopy instead of sharing the original's
        // object.
        ManagementData listMgmtData = this.managementData.getCopy();
        order.setManagementData(listMgmtData);
        listMgmtData.setParent(order);

        // Policies go into the copy's own map, so later adding or removing a policy on one order
        // does not change the other.
        for (Entry<String, String> ent : this.policyMap.entrySet())
        {
            order.addPolicy(ent.getKey(), ent.getValue());
        }

        return order;
    }

    @Override
    public ParameterizedElement getParent()
    {
        return parent;
    }

    @Override
    public void setParent(ParameterizedElement newParent)
    {
        // The cast throws ClassCastException for any parent that is not an Order. Null is accepted
        // and clears the parent.
        this.parent = (Order) newParent;
    }

    public IAgentObject getChildObject(Locator loc, ListIterator<String> it)
    {
        IAgentObject aO = null;
        // Consumes the next segment. MgmtData with nothing after it returns the management data
        // itself. MgmtData followed by more segments passes the rest to the management data.
        // Parameter takes one more segment as a parameter id and returns null when no parameter
        // matches.
        String objectId = it.next();

        if (objectId.equals("MgmtData"))
        {
            if (it.hasNext() == false)
            {
                aO = getManagementData();
            }
            else
            {
                aO = getManagementData().getChildObject(loc, it);
            }
        }
        else if (objectId.equals("Parameter"))
        {
            aO = getParameterBy(it.next());
        }
        else
        {
            // Any other segment is rejected as an invalid locator.
            throw FeatherliteAgent.newInvalidLocatorException(loc);
        }
        return aO;
    }

    public Locator getLocator()
    {
        // The segments are Order followed by the id; for id o1 they are Order and o1. toString
        // returns this locator's text.
        Locator aL = new Locator();
        aL.append("Order");
        aL.append(this.getId());
        return aL;
    }

    public String toString()
    {
        return getLocator().toString();
    }

    // ------------ processingState ---------------------------

    /**
     * Gets the processing state object
     *
     * @return The state
     */
    public ProcessingState getProcessingState()
    {
        return processingState;
    }

    /**
     * Sets the processing state
     *
     * @param param
     */
    public void setProcessingState(ProcessingState param)
    {
        processingState = param;
    }

}
