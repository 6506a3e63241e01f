/*
 * A log4j appender that keeps the most recent log events in memory, up to a shared maximum,
 * together with the set of logger names it has seen. append records each event and then trims the
 * oldest ones. All access is synchronized on the instance, and readers get copies ordered newest
 * first.
 */
package com.weltavex.core.webSupport.logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class WebAppender extends AppenderSkeleton
{
    /**
     * Shared by all instances and 2000 by default; a new value from setMax takes effect at the
     * next trim, which runs only from append.
     */
    private static int max=2000;
    private List<WebLogEntry> entries = new ArrayList<WebLogEntry>();
    private Set<String> loggers = new HashSet<String>();

    @Override
    public boolean requiresLayout()
    {
        return true;
    }

    @Override
    public synchronized void append(LoggingEvent evt)
    {
	// Registers this instance before the layout check, so readers can find it even when events are
	// dropped.
	AppenderAllocator.setAppender(this);
        // Without a layout the event is reported and dropped; the stored text is the rendered
        // message, not layout output.
        if (layout == null)
        {
            errorHandler.error("No layout for appender " + name , null, ErrorCode.MISSING_LAYOUT);
            return;
        }
        
        WebLogEntry entry = new WebLogEntry();
        entry.loggerName = evt.getLoggerName();
        entry.timeStamp = evt.timeStamp;
        entry.message = evt.getRenderedMessage();
	entry.level = evt.getLevel().toString();
        entries.add(entry);
        if (!loggers.contains(entry.loggerName))
            loggers.add(entry.loggerName);
        trim();
    }
    
    private void trim()
    {
        // With max 2000 and 2003 entries, three removals at index 0 drop the three oldest events.
        int size = entries.size();
        if (size>max)
        {
            // drop the oldest entries
            for (int i=0; i<(size-max); i++)
            {
                entries.remove(0);
            }
        }
    }
    
    @Override
    public synchronized void close()
    {
    }
    
    public synchronized Set<String> getLoggers()
    {
        return new HashSet<String>(loggers);
    }
    
    public synchronized List<WebLogEntry> getEntries()
    {
        List<WebLogEntry> list = new ArrayList<WebLogEntry>(entries); 
        // Copied and then reversed, so callers get newest first and later appends don't change the
        // returned list.
        Collections.reverse(list);
        return list;
    }

    public synchronized List<WebLogEntry> getEntriesForLogger(String logger)
    {
        List<WebLogEntry> list = new ArrayList<WebLogEntry>(entries); 
        Iterator<WebLogEntry> it = list.iterator();
        while (it.hasNext())
        {
            WebLogEntry entry = it.next();
            // Matches the exact logger name; a null argument throws NullPointerException.
            if (!logger.equals(entry.loggerName))
                it.remove();
        }
        Collections.reverse(list);
        return list;
    }
    
    public static void setMax(int max)
    {
        WebAppender.max = max;
    }

}
