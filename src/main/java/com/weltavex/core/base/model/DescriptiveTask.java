/*
 * A task inside a script: a ScriptElement written as a Task XML element, with its own parameters
 * and an objectives block. Locators reach it under the parent's Elements segment. Child lookups
 * route the Objectives segment to that block. Equality is by locator path and the hash is by id.
 */
package com.weltavex.core.base.model;

import com.weltavex.core.helper.Locator;

import java.util.ListIterator;

import org.dom4j.Element;

public class DescriptiveTask extends ScriptElement
{

	private static final long	serialVersionUID	= 1L;
	

	// Used internally to Clone
	private DescriptiveTask()
	{

		descriptiveObjectives.setParent(this);

	}

	public DescriptiveTask(String taskId, String taskName, String taskType)
	{

		this.setId(taskId);
		this.setName(taskName);
		this.setType(taskType);
		descriptiveObjectives.setParent(this);

	}

	public DescriptiveTask(Element task)
	{
		// Parameters read here get this task as their parent.
		super.fromDom(task, this);
		
		
	}

	@Override
	public Element toDom()
	{
		return super.toDom("Task");
	}

	@Override
	public DescriptiveTask getCopy()
	{
		// The no-argument constructor links the copy's objectives block to the copy, and deepCopy
		// then transfers this task's state.
		DescriptiveTask p = new DescriptiveTask();
		super.deepCopy(p);
		return p;
	}

	@Override
	public Locator getLocator()
	{
		// The path is parent path + Elements + id, so a parent must be set.
		Locator l = parent.getLocator();
		l.append("Elements");
		l.append(this.getId());
		return l;
	}

	@Override
	public IAgentObject getChildObject(Locator locator, ListIterator<String> iter)
	{
		IAgentObject obj = null;
		String name = iter.next();
		boolean more = iter.hasNext();
		// Descriptive Objectives
		if(name.equals("Objectives"))
		{
			// When Objectives is the last segment, the block itself is returned. With more
			// segments, the block resolves the next one as a parameter id.
			if(!more)
			{
				obj = getDescriptiveObjectives();
			}
			else
			{
				obj = getDescriptiveObjectives().getChildObject(locator, iter);
			}
		}
		else
		{
			obj = getParameterBy(iter.next());
		}
		return obj;
	}



	@Override
	public boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(!(obj instanceof DescriptiveTask))
		{
			return false;
		}
		// object must be DescriptiveTask at this point
		DescriptiveTask o = (DescriptiveTask) obj;
		return this.getLocator().equals(o.getLocator());
	}

	@Override
	public int hashCode()
	{
		return id.hashCode();
	}

}
