/*
 * Keeps RSPErrors in a map keyed by error id and bounded by ELEMENTBOUND. When an add finds the
 * map full, trim sorts the entries by date, drops the oldest ones from the map, and removes them
 * from the filter of the thread's current transaction. Both bounds are static and are set by
 * initializeRSP from RSPConfig or later by updateBounds, so initializeRSP must run before errors
 * are added. Map access goes through a private lock, while getUniqueId uses the class monitor and
 * a static counter seeded from the clock.
 */
package com.weltavex.core.errorHandling;

import com.weltavex.core.base.handler.ErrorHandler;
import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.base.transaction.ObjectFilter;
import com.weltavex.core.base.transaction.RSPTransaction;
import com.weltavex.core.base.transaction.TransactionThreadLocal;
import com.weltavex.core.errorHandling.model.RSPError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The DefaultErrorHandler implements the ErrorHandler-Interface. It uses a
 * HashMap to store all the RSPErrors.
 * 
 */
public class DefaultErrorHandler implements ErrorHandler
{
	private static final long			serialVersionUID				= 1L;
	public static final String			KEY_MAXIMUM_NUM_MESSAGES		= "rsp.defaultErrorHandler.max_num_messages";
	public static final String			KEY_SHRINK_FACTOR				= "rsp.defaultErrorHandler.shrink_factor";

	private static final Logger			logger							= Logger
																				.getLogger(DefaultErrorHandler.class);

	/**
	 * ELEMENTBOUND is static, so this capacity uses whatever bound is set when the instance is
	 * created; initializeRSP replaces the map.
	 */
	private Map<String, RSPError>		elements						= new HashMap<String, RSPError>(ELEMENTBOUND);

	private final Object				lock							= new Object();

	private static int					ELEMENTBOUND;
	private static int					SHRINKSIZE;

	/**
	 * Seeded from the clock when the class is loaded and incremented per id, so ids keep
	 * increasing within one JVM.
	 */
	private static long					idBase							= System.currentTimeMillis();

	@Override
	public Collection<RSPError> getElements()
	{
		// Returns the live values view without taking the lock; getElementsCopy gives a snapshot
		// taken under the lock.
		return elements.values();
	}

	@Override
	public Collection<RSPError> getElementsCopy()
	{
		synchronized (lock)
		{
			return new ArrayList<RSPError>(elements.values());
		}
	}

	@Override
	public void addElement(final RSPError element)
	{
		synchronized (lock)
		{
			// trim re-enters the same monitor from inside this block. With the defaults of 110 and
			// 10 percent, SHRINKSIZE is 11, so adding the 111th error first removes the 11 oldest.
			if (elements.size() >= ELEMENTBOUND)
			{
				trim();
			}
			// Putting an id that is already present replaces that entry.
			elements.put(element.getId(), element);
		}
	}

	@Override
	public RSPError getElementBy(final String id)
	{
		RSPError elem = null;
		synchronized (lock)
		{
			elem = elements.get(id);
		}
		return elem;
	}

	/** {@inheritDoc} */
	public RSPError removeElementBy(String id)
	{
		logger.debug("remove element by id: " + id);
		RSPError element = null;
		synchronized (lock)
		{
			element = elements.remove(id);
		}
		// The map removal has already happened, so without a transaction only the filter step is
		// skipped and logged.
		RSPTransaction trans = TransactionThreadLocal.getTransaction();
		if (trans == null)
		{
			logger.error("Method has to be called in a transaction context!");
		}
		else
		{
			trans.getFilter().remove(element);
		}
		return element;
	}

	public void trim()
	{
		List<RSPError> sl = new ArrayList<RSPError>(SHRINKSIZE);
		synchronized (lock)
		{
			List<RSPError> l = new ArrayList<RSPError>(elements.values());
			Collections.sort(l, new DateComparator());
			// At least SHRINKSIZE entries are removed, or more if that is needed to get back under
			// the bound. With a bound of 50, 80 entries and a SHRINKSIZE of 5, end is 30, so the
			// 30 oldest are removed.
			for (int i = 0, end = Math.max(SHRINKSIZE, l.size() - ELEMENTBOUND); i < end; i++)
			{
				RSPError el = l.get(i);
				sl.add(el);
				elements.remove(el.getId());
			}
		}
		// Filter removal runs outside the lock, on the list collected above.
		final RSPTransaction transaction = TransactionThreadLocal.getTransaction();
		if (transaction == null)
		{
			logger.error("Method has to be called in a transaction context!");
			return;
		}
		final ObjectFilter filter = transaction.getFilter();
		for (RSPError rspError : sl) 
		{
			filter.remove(rspError);
		}
		
	}

	public void updateBounds(int maximumNumMessages, int shrinkSize)
	{
		final int oldBound = ELEMENTBOUND;
		ELEMENTBOUND = maximumNumMessages;
		// The shrink factor is a percentage of the bound, at least 1 and at most the bound; for a
		// bound of 200 and 10, that gives 20, and for 5 and 10 it gives 0 raised to 1.
		final int shrinkCount = Math.max(1, shrinkSize * ELEMENTBOUND / 100);
		SHRINKSIZE = Math.min(ELEMENTBOUND, shrinkCount);

		if (ELEMENTBOUND < elements.size())
		{
			trim();
		}
		// Copy the map to release its capacity when the bound dropped considerably.
		if (oldBound > 1.5 * maximumNumMessages)
		{
			synchronized (lock)
			{
				elements = new HashMap<String, RSPError>(elements);
			}
		}
	}

	@Override
	public String getUniqueId()
	{
		synchronized (DefaultErrorHandler.class)
		{
			// The increment and read happen under one class-wide lock, so concurrent callers never
			// get the same id.
			idBase++;
			return String.valueOf(idBase);
		}
	}

	public class DateComparator implements Comparator<RSPError>
	{
		@Override
		public int compare(RSPError error1, RSPError error2)
		{
			// Sorts ascending by date, so the oldest errors come first and trim removes from the
			// front.
			return Long.compare(error1.getDate(), error2.getDate());
		}
	}

	public boolean initializeRSP()
	{
		// The defaults are 110 messages and a 10 percent shrink factor.
		ELEMENTBOUND = RSPConfig.getPropertyInt(ErrorHandler.class.getSimpleName(), KEY_MAXIMUM_NUM_MESSAGES,
				Integer.valueOf(110));
		final int shrinkCount = Math.max(1, RSPConfig.getPropertyInt(ErrorHandler.class.getSimpleName(),
				KEY_SHRINK_FACTOR, Integer.valueOf(10)) * ELEMENTBOUND / 100);
		SHRINKSIZE = Math.min(ELEMENTBOUND, shrinkCount);
		// A capacity of about 1.34 times the bound means HashMap's default 0.75 load factor holds
		// the full bound without resizing.
		elements = new HashMap<String, RSPError>((int) (1.34 * ELEMENTBOUND));

		return true;
	}

	/**
	 * These lifecycle hooks do no work and always report success.
	 */
	public boolean runRSP()
	{
		return true;
	}

	public boolean shutdownRSP()
	{
		return true;
	}

	public boolean stopRSP()
	{
		return true;
	}
}
