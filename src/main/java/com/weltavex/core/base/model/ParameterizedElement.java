package com.weltavex.core.base.model;

import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.model.parameter.AbstractParameter;
import com.weltavex.core.base.model.parameter.BooleanListParameter;
import com.weltavex.core.base.model.parameter.BooleanMapParameter;
import com.weltavex.core.base.model.parameter.BooleanParameter;
import com.weltavex.core.base.model.parameter.DateListParameter;
import com.weltavex.core.base.model.parameter.DateMapParameter;
import com.weltavex.core.base.model.parameter.DateParameter;
import com.weltavex.core.base.model.parameter.DurationListParameter;
import com.weltavex.core.base.model.parameter.DurationMapParameter;
import com.weltavex.core.base.model.parameter.DurationParameter;
import com.weltavex.core.base.model.parameter.FloatListParameter;
import com.weltavex.core.base.model.parameter.FloatMapParameter;
import com.weltavex.core.base.model.parameter.FloatParameter;
import com.weltavex.core.base.model.parameter.IntegerListParameter;
import com.weltavex.core.base.model.parameter.IntegerMapParameter;
import com.weltavex.core.base.model.parameter.IntegerParameter;
import com.weltavex.core.base.model.parameter.Parameter;
import com.weltavex.core.base.model.parameter.StringListParameter;
import com.weltavex.core.base.model.parameter.StringMapParameter;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.model.parameter.TextParameter;
import com.weltavex.core.base.model.parameter.TimeListParameter;
import com.weltavex.core.base.model.parameter.TimeMapParameter;
import com.weltavex.core.base.model.parameter.TimeParameter;
import com.weltavex.core.base.query.comparator.ParameterByIndexComparator;
import com.weltavex.core.helper.Locator;
import com.weltavex.core.xmlio.DomHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Base class for elements holding a map of parameters by id.
 *
 */
public abstract class ParameterizedElement extends AgentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * A placeholder until setType runs. setType never accepts null or empty text, so after any
     * successful call the type is non-empty.
     */
    protected String type = "?";

    /**
     * Map to hold <code>Parameter</code>s.
     */
    protected Map<String, Parameter<?>> parameterMap = Collections.synchronizedMap(new HashMap<String, Parameter<?>>());

    /**
     * Walks up the parent chain and returns the topmost element as core object.
     */
    public ICoreObject getTopLevelCoreObject()
    {
        // Follows parent links until one returns null, then casts the last element. For management
        // data whose parent is an order without a parent, p becomes the order and then null, so
        // the order is returned. A root that is not an ICoreObject fails with ClassCastException.
        ParameterizedElement p = this.getParent();
        ParameterizedElement c = this;

        while (p != null)
        {
            c = p;
            p = c.getParent();
        }
        return (ICoreObject) c;
    }

    /**
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type the type to set, may not be null or empty
     */
    public void setType(String type)
    {
        // Rejects null and empty text, naming the class in the message and the id when it is
        // known. A type made only of whitespace passes.
        if (type == null || type.length() == 0)
        {
            String msg = new StringBuilder("The Type of ").append(this.getClass().getName()) //
                    .append(" may not be null or empty") //
                    .append(this.id == null || this.id.isEmpty() ? "" : " for object with id " + this.id) //
                    .toString();
            throw new RSPException(msg, "datamodel.nulltype", "pe", this.getClass().getName());
        }

        this.type = type;
    }

    /**
     * Gets the parent of this ParameterizedElement
     *
     * @return Parent of this ParameterizedElement
     */
    public abstract ParameterizedElement getParent();

    /**
     * Sets the parent of this ParameterizedElement
     *
     * @param newParent
     */
    public abstract void setParent(ParameterizedElement newParent);

    /**
     * Returns a parameter from the parameter map.
     *
     * @param paramId
     * @return Parameter with the id paramId or null if the parameter with paramId is not present.
     */
    public Parameter<?> getParameterBy(String paramId)
    {
        // Returns null for an unknown id. The synchronized map makes this single lookup atomic.
        return parameterMap.get(paramId);
    }

    /**
     * Adds a new parameter to the parameter map of the parameterized element.
     *
     * @param p Parameter object to add.
     */
    public void addParameter(Parameter<?> p)
    {
        // The parameter is reparented to this element before it is stored. An existing parameter
        // with the same id is replaced without notice.
        String paramname = p.getId();
        p.setParent(this);
        parameterMap.put(paramname, p);
    }

    /**
     * Removes the parameter with the given id.
     *
     */
    public void removeParameterBy(String paramId)
    {
        parameterMap.remove(paramId);
    }

    /**
     * Returns true if the element contains a parameter with the given id.
     *
     * @return true if parameter exists
     */
    public boolean hasParameter(String parameterId)
    {
        return parameterMap.containsKey(parameterId);
    }

    /**
     * Gets a copy of the parameter ids.
     *
     * @return The set of parameter ids
     */
    public Set<String> getParameterKeySet()
    {
        // The parameter map is a synchronized wrapper, and its views must be iterated while
        // holding its monitor. Copying inside this block gives the caller a snapshot that later
        // changes do not affect.
        synchronized (parameterMap)
        {
            return new HashSet<String>(parameterMap.keySet());
        }
    }

    /**
     * Gets the parameter map as a list.
     *
     * @return The parameter map as a list
     */
    public List<Parameter<?>> getParameterAsList()
    {
        synchronized (parameterMap)
        {
            return new ArrayList<Parameter<?>>(parameterMap.values());
        }

    }

    protected void deepCopy(ParameterizedElement copyObj)
    {
        // Runs the superclass copy first, then copies the type and each parameter. It works from a
        // snapshot list, so concurrent edits to this map do not disturb the loop.
        super.deepCopy(copyObj);

        copyObj.setType(this.getType());

        Collection<Parameter<?>> parameter = getParameterAsList();
        for (Parameter<?> pz : parameter)
        {

            // Each parameter is copied through its own getCopy and stored under its id in the
            // target, replacing any parameter the target already had with that id.
            Parameter<?> copy = pz.getCopy();
            copyObj.addParameter(copy);
            copy.setParent(copyObj);
        }
    }

    // XML Methods ---------------------------------------------------------------
    @Override
    public abstract Element toDom();

    protected Element toDom(String elementName)
    {
        // Writes the Id, Name and Type attributes that fromDom reads back.
        Element parameterElement = DocumentFactory.getInstance().createElement(elementName);

        parameterElement.addAttribute("Id", this.getId());
        parameterElement.addAttribute("Name", this.getName());
        parameterElement.addAttribute("Type", this.getType());

        List<Parameter<?>> parameterList = this.getParameterAsList();

        // Sorting by index fixes the output order, which the unordered map would otherwise leave
        // to hash order.
        Collections.sort(parameterList, new ParameterByIndexComparator());

        List<Element> list = new ArrayList<Element>();
        for (Parameter<?> parameter : parameterList)
        {
            list.add(parameter.toDom());
        }

        DomHelper.addTo(parameterElement, list);
        return parameterElement;
    }

    protected void fromDom(Element element, ParameterizedElement parentElement)
    {
        try
        {
            setId(element.attributeValue("Id"));
            setName(element.attributeValue("Name"));
            // A missing Type attribute makes setType throw; that is wrapped below like every other
            // failure here.
            setType(element.attributeValue("Type"));

            @SuppressWarnings("unchecked")
            List<Element> elements = element.elements("Parameter");

            for (Element e : elements)
            {
                AbstractParameter<?> p = null;
                // The Type attribute selects exactly one of 22 parameter classes. A child without
                // this attribute fails on the equals call below, and the failure is wrapped.
                String parameterType = e.attributeValue("Type");

                if (parameterType.equals("String"))
                {
                    p = new StringParameter(e);
                }
                else if (parameterType.equals("StringList"))
                {
                    p = new StringListParameter(e);
                }
                else if (parameterType.equals("Float"))
                {
                    p = new FloatParameter(e);
                }
                else if (parameterType.equals("FloatList"))
                {
                    p = new FloatListParameter(e);
                }
                else if (parameterType.equals("Time"))
                {
                    p = new TimeParameter(e);
                }
                else if (parameterType.equals("TimeList"))
                {
                    p = new TimeListParameter(e);
                }
                else if (parameterType.equals("Date"))
                {
                    p = new DateParameter(e);
                }
                else if (parameterType.equals("DateList"))
                {
                    p = new DateListParameter(e);
                }
                else if (parameterType.equals("Duration"))
                {
                    p = new DurationParameter(e);
                }
                else if (parameterType.equals("DurationList"))
                {
                    p = new DurationListParameter(e);
                }
                else if (parameterType.equals("Integer"))
                {
                    p = new IntegerParameter(e);
                }
                else if (parameterType.equals("IntegerList"))
                {
                    p = new IntegerListParameter(e);
                }
                else if (parameterType.equals("Boolean"))
                {
                    p = new BooleanParameter(e);
                }
                else if (parameterType.equals("BooleanList"))
                {
                    p = new BooleanListParameter(e);
                }
                else if (parameterType.equals("Text"))
                {
                    p = new TextParameter(e);
                }
                else if (parameterType.equals("StringMap"))
                {
                    p = new StringMapParameter(e);
                }
                else if (parameterType.equals("FloatMap"))
                {
                    p = new FloatMapParameter(e);
                }
                else if (parameterType.equals("IntegerMap"))
                {
                    p = new IntegerMapParameter(e);
                }
                else if (parameterType.equals("BooleanMap"))
                {
                    p = new BooleanMapParameter(e);
                }
                else if (parameterType.equals("DateMap"))
                {
                    p = new DateMapParameter(e);
                }
                else if (parameterType.equals("TimeMap"))
                {
                    p = new TimeMapParameter(e);
                }
                else if (parameterType.equals("DurationMap"))
                {
                    p = new DurationMapParameter(e);
                }
                else
                {
                    // An unknown type builds a message naming the type, the parameter id, the
                    // parent's class and this element's id. The exception thrown here is itself
                    // caught below and wrapped.
                    String msg = new StringBuilder("Parameter Type ") //
                            .append(parameterType) //
                            .append(" ") //
                            .append(e.attributeValue("Id")) //
                            .append(" is unknown on ") //
                            .append(parentElement.getClass().getSimpleName()) //
                            .append(" with id ") //
                            .append(this.id) //
                            .toString(); //
                    // The same four values are also attached as the properties pType, pId, peType
                    // and peId.
                    RSPException rspEx = new RSPException(msg,//
                            "datamodel.parameterType.unknown");
                    rspEx.addProperty("pType", parameterType);
                    rspEx.addProperty("pId", e.attributeValue("Id"));
                    rspEx.addProperty("peType", parentElement.getClass().getSimpleName());
                    rspEx.addProperty("peId", this.id);
                    throw rspEx;
                }
                // Parameters are added in document order, so when an id repeats, the last
                // parameter with that id is kept.
                addParameter(p);
            }
        }
        catch (Exception e)
        {
            // Every failure ends here as rsp.xml.parameter.error, including the unknown-type
            // exception above. The class, this element's id and the cause's message are attached
            // as properties.
            String msg = "Error building $class $peId from Dom4j element: $msg";
            RSPException ex = new RSPException(msg, "rsp.xml.parameter.error", e);
            ex.addProperty("class", this.getClass().getSimpleName());
            ex.addProperty("peId", this.getId());
            ex.addProperty("msg", e.getLocalizedMessage());
            throw ex;
        }
    }

    public IAgentObject getChildObject(Locator loc, ListIterator<String> it)
    {
        IAgentObject aO = null;
        // Consumes exactly one segment and treats it as a parameter id, returning null when none
        // matches. The iterator must still have a segment to read.
        String objectId = it.next();
        aO = getParameterBy(objectId);
        return aO;
    }

    /**
     * Subclasses must define equality themselves: Order compares ids, and ParameterBag compares
     * locators.
     */
    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();
}
