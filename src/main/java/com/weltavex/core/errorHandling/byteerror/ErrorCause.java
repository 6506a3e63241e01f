package com.weltavex.core.errorHandling.byteerror;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * The <code>ErrorCause</code> class looks up the causes of error ids
 * in the resource bundle given to {@link #setup(ResourceBundle)}.
 */
public class ErrorCause
{
	public static final String				BUNDLE_NAME		= "ErrorCause";

	private static ResourceBundle RESOURCE_BUNDLE ;

	/**
	 * Set up the cause strings. Only the first call takes effect.
	 * @param bundle - The resource bundle to setup.
	 */
	public static void setup(ResourceBundle bundle)
	{
		// Later calls are ignored even with a different bundle, and there is no reset.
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
	 * Get a cause translation for an id.
	 * @param key - the id
	 * @return The Cause's string or null if none found.
	 */
	public static String getString(String key)
	{
		try
		{
			// A missing key gives null, which callers read as "no cause". Before setup, and also
			// for a null key, a NullPointerException is caught, logged, and null is returned.
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// no cause for this id
			return null;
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
