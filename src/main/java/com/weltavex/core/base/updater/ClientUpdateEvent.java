package com.weltavex.core.base.updater;

import com.weltavex.core.base.model.IObservable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Creates a client update event object with the given parameters. This object is needed to send the updates to the current
 * {@link ClientHandler}s.
 * 
 */
public class ClientUpdateEvent
{
	/** Key is primary classname of entity object */
	public final String key;
	/**
	 * Each constructor sets exactly one of updatableObject, objects or exception; the other two
	 * stay null.
	 */
	public final UpdateActionType type;
	public final IObservable updatableObject;
	public final List<? extends IObservable> objects;
	public final Exception exception;

	/**
	 * Instantiates a new ClientUpdateEvent with a type and an entity object which will be stored.
	 * <p/>
	 * Exception and objects will be null.
	 * 
	 * @param clazz
	 *            Key is primary classname of entity object (the updatable object is an instance of)
	 * @param type
	 *            Specifies the RSPObject manipulation type (REMOVE, REMOVE_ALL, UPDATE, UPDATE_ALL, ADD, ADD_ALL, RENEW...)
	 * @param updatableObject
	 *            The updatable object which should be added, removed or updated.
	 */
	public ClientUpdateEvent(String clazz, UpdateActionType type, IObservable updatableObject)
	{
		this.key = clazz;
		this.type = type;
		// Stores the value of getCopy taken now, so later changes to the original are not sent. A
		// null object throws NullPointerException.
		this.updatableObject = updatableObject.getCopy();
		objects = null;
		exception = null;
	}

	/**
	 * Instantiates a new ClientUpdateEvent with a type and all the updated entity objects which will be stored.
	 * <p/>
	 * Exception will be null.
	 * 
	 * @param clazz
	 *            Key is primary classname of entity objects (the updated objects are instances of)
	 * @param type
	 *            Specifies the RSPObject manipulation type (REMOVE, REMOVE_ALL, UPDATE, UPDATE_ALL, ADD, ADD_ALL, RENEW...)
	 * @param objects
	 *            The updated objects which were manipulated by the specified type (REMOVE, REMOVE_ALL, UPDATE, UPDATE_ALL, ADD,
	 *            ADD_ALL, RENEW...)
	 */
	public ClientUpdateEvent(String clazz, UpdateActionType type, Collection<? extends IObservable> objects)
	{
		// Copies every element in iteration order; an empty collection gives an empty list, a null
		// one throws NullPointerException.
		final List<IObservable> copy = new ArrayList<IObservable>(objects.size());

		for (final IObservable entityObject : objects)
		{
			copy.add(entityObject.getCopy());
		}

		this.key = clazz;
		this.type = type;
		this.updatableObject = null;
		this.objects = copy;
		exception = null;
	}

	/**
	 * Instantiates a new ClientUpdateEvent with a {@link Exception} object which will be stored. Type is EXCEPTION and objects and
	 * updatableObject will be null.
	 * 
	 * @param exception
	 *            The exception object which occurred.
	 */
	public ClientUpdateEvent(Exception exception)
	{
		// Exception events carry no key.
		this.key = null;
		this.type = UpdateActionType.EXCEPTION;
		this.updatableObject = null;
		this.objects = null;
		this.exception = exception;
	}

	/**
	 * Covers the same five fields as equals. The stored objects come from getCopy, so two events
	 * match only if those copies' equals says so.
	 */
	@Override
	public int hashCode()
	{
		final int prim = 31;
		int result = 1;
		result = prim * result + ((exception == null) ? 0 : exception.hashCode());
		result = prim * result + ((key == null) ? 0 : key.hashCode());
		result = prim * result + ((objects == null) ? 0 : objects.hashCode());
		result = prim * result + ((type == null) ? 0 : type.hashCode());
		result = prim * result + ((updatableObject == null) ? 0 : updatableObject.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		final ClientUpdateEvent other = (ClientUpdateEvent) obj;
		// Exception compares by identity unless a subclass overrides equals, so exception events
		// usually match only for the same instance.
		if (exception == null)
		{
			if (other.exception != null)
			{
				return false;
			}
		} else if (!exception.equals(other.exception))
		{
			return false;
		}
		if (key == null)
		{
			if (other.key != null)
			{
				return false;
			}
		} else if (!key.equals(other.key))
		{
			return false;
		}
		if (objects == null)
		{
			if (other.objects != null)
			{
				return false;
			}
		} else if (!objects.equals(other.objects))
		{
			return false;
		}

		if (type == null)
		{
			if (other.type != null)
			{
				return false;
			}
		} else if (!type.equals(other.type))
		{
			return false;
		}
		if (updatableObject == null)
		{
			if (other.updatableObject != null)
			{
				return false;
			}
		} else if (!updatableObject.equals(other.updatableObject))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("ClientUpdateEvent [key=");
		builder.append(key);
		builder.append(", type=");
		builder.append(type);
		builder.append(", exception=");
		builder.append(exception);
		builder.append(", updatableObject=");
		builder.append(updatableObject);
		builder.append(", objects=");
		// Prints at most the first five objects; a list of 12 shows elements 0 to 4.
		List<? extends IObservable> subList = objects != null ? objects.subList(0, Math.min(objects.size(), 5)) : null;
		builder.append(subList);
		builder.append("]");
		return builder.toString();
	}

}
