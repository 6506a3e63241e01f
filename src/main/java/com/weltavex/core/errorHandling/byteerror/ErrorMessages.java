package com.weltavex.core.errorHandling.byteerror;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The <code>ErrorMessages</code> class looks up the error messages of
 * error ids in the resource bundle given to {@link #setup(ResourceBundle)}.
 */
public class ErrorMessages
{
	public static final String				BUNDLE_NAME		= "ErrorMessages";

	private static ResourceBundle RESOURCE_BUNDLE ;

	/**
	 * Set up the message strings. Only the first call takes effect.
	 * @param bundle - The resource bundle to setup.
	 */
	public static void setup(ResourceBundle bundle)
	{
		if(RESOURCE_BUNDLE != null)
		{
			return;
		}
		else
		{
			RESOURCE_BUNDLE = bundle;
		}
	}
	
	/**
	 * Get a message translation for an id.
	 * @param key the id
	 * @return the message, the id itself if none is found, or null if the bundle is not set up
	 */
	public static String getString(String key)
	{
		try
		{
			// A missing key returns the key itself, so log lines still show the item id. Before
			// setup, and also for a null key, a NullPointerException is caught, logged, and null
			// is returned.
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
		catch(NullPointerException e)
		{
			Logger logger = Logger.getLogger(ErrorMessages.class);
			logger.error("\t\t***\t\t\t***\t\t\t***\t\t\t***\t\t\t***\t\t\t***\t\t***");
			logger.error("The resource Bundle has not yet been initialized !!! Call the setup()-method !!");
			logger.error("\t\t***\t\t\t***\t\t\t***\t\t\t***\t\t\t***\t\t\t***\t\t***");
			return null;
		}
	}
}
