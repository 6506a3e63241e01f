/*
 * Holds one static WebAppender reference; WebAppender.append overwrites it with itself on every
 * event, and it stays null until the first event.
 */
package com.weltavex.core.webSupport.logger;

public class AppenderAllocator
{
    private static WebAppender appender = null;
    
    public static WebAppender getAppender()
    {
	return appender;
    }
    
    public static void setAppender(WebAppender app)
    {
	appender = app;
    }

}
