/*
 * Holds one captured log event in public fields; toString formats it as level, short logger name,
 * day-month time and message.
 */
package com.weltavex.core.webSupport.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WebLogEntry
{
    /**
     * One formatter shared by all entries; hrDate locks it because SimpleDateFormat keeps mutable
     * state while it formats.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM ' ' HH:mm:ss");
    public long timeStamp = 0l;
    public String loggerName = "";
    public String message = "";
    public String level = "";
    
    @Override
    public String toString()
    {
        return level+" - "+hrLogger()+": "+hrDate()+" > "+message;
    }
    
    /**
     * Returns the last punctuation-separated token, e.g. "com.weltavex.core.Foo" gives "Foo".
     */
    public String hrLogger()
    {
        String parts[] = loggerName.split("\\p{Punct}");
        return parts[parts.length-1];
    }
    
    public String hrDate()
    {
        synchronized (sdf)
        {
            return sdf.format(new Date(timeStamp));
        }
    }
}
