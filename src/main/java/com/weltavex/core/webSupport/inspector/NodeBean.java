/*
 * Wraps any object as a node of a browsable tree. getChilds rebuilds the children on every call:
 * Map entries, Set and List elements, or the non-static fields read by reflection. Each child
 * keeps a parent link, which getPath follows up to the root. toString gives a display label that
 * depends on the object's kind. hashCode feeds ContentProvider's registry key.
 */
package com.weltavex.core.webSupport.inspector;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.parameter.Parameter;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class NodeBean implements Serializable
{
    private static final Logger logger = Logger.getLogger(NodeBean.class);
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * The wrapped value, and it must be set first: getChilds, getPath, getClassKey, toString and
     * hashCode all dereference it.
     */
    private Object object;
    /**
     * Rebuilt by every getChilds call, so a list passed to setChilds lasts only until the next
     * getChilds.
     */
    private List<NodeBean> childs;
    /**
     * Back link set on each child by resolveChilds; null marks a root, which is where getPath
     * stops climbing.
     */
    private NodeBean parent;
    
    /**
     * Leaf test: for String, Method and boxed Integer, Long, Double, Float and Boolean values,
     * resolveChilds adds no children and toString prints the value after the class key.
     */
    private static boolean isBasic(Object obj)
    {
        Class<?> clsz = obj.getClass();
        if (clsz.isPrimitive() || clsz.equals(Method.class) || clsz.equals(String.class) || clsz.equals(Integer.class) || clsz.equals(Long.class) || clsz.equals(Double.class) || clsz.equals(Float.class) || clsz.equals(Boolean.class))
           return true; 
        return false;
    }

    /**
     * Replaces childs with a new list each time. Map children are named by key, turned into a String
     * with String.valueOf, and a null map value gives no child. Set and List children are named by
     * the element's class name, so a null element throws NullPointerException.
     */
    private void resolveChilds()
    {
        childs = new ArrayList<NodeBean>();
        // A null object throws NullPointerException here.
        Class<?> clsz = object.getClass();
        if (object instanceof Map<?,?>)
        {
            Map<?,?> objMap = (Map<?,?>) object;
            Set<?> keys = objMap.keySet();
            for (Object key: keys)
            {
                Object value = objMap.get(key);
                if (value == null)
                {
                    continue;
                }
                NodeBean bean = new NodeBean();
                bean.setName(String.valueOf(key));
                bean.setObject(value);
                bean.setParent(this);
                childs.add(bean);
            }
        }
        else if (object instanceof Set<?>)
        {
            Set<Object> objList = (Set<Object>) object;
            for (Object value: objList)
            {
                NodeBean bean = new NodeBean();
                bean.setName(value.getClass().getName());
                bean.setObject(value);
                bean.setParent(this);
                childs.add(bean);
            }
        }
        else if (object instanceof List<?>)
        {
            List<Object> objList = (List<Object>) object;
            for (Object value: objList)
            {
                NodeBean bean = new NodeBean();
                bean.setName(value.getClass().getName());
                bean.setObject(value);
                bean.setParent(this);
                childs.add(bean);
            }
        }
        else if (clsz != null && !isBasic(object))
        {
            // Climbs superclasses only while the class name starts with com.weltavex.core. Fields of
            // classes outside that prefix, such as java.lang.Object, are not shown.
            while (clsz != null && clsz.getName().startsWith("com.weltavex.core"))
            {
                Field fields[] = clsz.getDeclaredFields();
                // Makes private and protected fields readable so that Field.get below can read
                // them.
                AccessibleObject.setAccessible(fields, true);
                for (int j=0; j<fields.length; j++)
                {
                    // Static fields are skipped, so only per-instance state becomes children.
                    if ((fields[j].getModifiers() & Modifier.STATIC) == 0) 
                    {
                        Object value = null;
                        try
                        {
                            value = fields[j].get(object);
                        }
                        catch (IllegalArgumentException e)
                        {
                            logger.error(e,e);
                        }
                        catch (IllegalAccessException e)
                        {
                            logger.error(e,e);
                        }
                        // A null field gives no child, and neither does a field whose read failed
                        // and was logged.
                        if (value != null)
                        {
                            NodeBean bean = new NodeBean();
                            bean.setName(fields[j].getName());
                            bean.setObject(value);
                            bean.setParent(this);
                            childs.add(bean);
                        }
                    }
                }
                // Superclass fields are appended after the subclass's, so the children list
                // subclass fields first.
                clsz = clsz.getSuperclass();
            }
        }
    }
    
    /**
     * Builds the path from class keys, not node names, by putting each ancestor's key in front: a
     * String child of a HashMap root gives "/HashMap/String". Two siblings of the same class
     * therefore share one path.
     */
    public String getPath()
    {
        String path = "/" + getClassKey();
        NodeBean parent = this.parent;
        while (parent != null)
        {
            path = "/" + parent.getClassKey() + path;
            parent = parent.getParent();
        }
        return path;
    }
    
    /**
     * Returns the last token after splitting the full class name on punctuation. For example,
     * "com.weltavex.core.Order" gives "Order", and "a.B$C" gives "C".
     */
    public String getClassKey()
    {
        String parts[] = object.getClass().getName().split("\\p{Punct}");
        String key = null;
        if (parts.length > 0)
        {
            key = parts[parts.length-1];
        }
        return key;
    }

    @Override
    public String toString()
    {
        // Collection checks come first, so an object that is both a Map and an IAgentObject is
        // labelled "map".
        if (object instanceof Map<?,?>)
        {
            return "map";
        }
        else if (object instanceof List<?>)
        {
            return "list";
        }
        else if (object instanceof Set<?>)
        {
            return "set";
        }
        else if (object instanceof IAgentObject)
        {
            IAgentObject obj = (IAgentObject) object;
            return getClassKey() + "  id = " + obj.getId() + "  name = " + obj.getName();
        }
        else if (object instanceof Parameter)
        {
            Parameter param = (Parameter) object;
            return getClassKey() + "  id = " + param.getId() + "  name = " + param.getName();
        }
        else if (isBasic(object))
        {
            // An Integer of 5 gives "Integer 5".
            return getClassKey() + " " + object;
        }
        return object.toString();
    }
    
    /**
     * Each call builds new child nodes from the object's current state, so the nodes returned are
     * new objects every time.
     */
    public List<NodeBean> getChilds()
    {
        resolveChilds();
        return childs;
    }
    
    public Object getObject()
    {
        return object;
    }
    
    public void setObject(Object object)
    {
        this.object = object;
    }

    public void setChilds(List<NodeBean> childs)
    {
        this.childs = childs;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public NodeBean getParent()
    {
        return parent;
    }

    public void setParent(NodeBean parent)
    {
        this.parent = parent;
    }
    
    /**
     * Delegates to the wrapped object, so nodes over objects with equal hash codes get the same
     * ContentProvider key.
     */
    @Override
    public int hashCode()
    {
        return object.hashCode();
    }
}
