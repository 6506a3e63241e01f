package com.weltavex.core.errorHandling.byteerror;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.exception.RSPException;
import com.weltavex.core.base.handler.ErrorHandler;
import com.weltavex.core.base.handler.ObserverHandler;
import com.weltavex.core.base.handler.ServiceHandler;
import com.weltavex.core.base.model.ElementMap;
import com.weltavex.core.base.model.Resource;
import com.weltavex.core.base.model.parameter.StringParameter;
import com.weltavex.core.base.query.MultiSelectorQuery;
import com.weltavex.core.base.query.RSPQuery;
import com.weltavex.core.base.service.CertificateThreadLocal;
import com.weltavex.core.base.service.Service;
import com.weltavex.core.base.service.ServiceArgument;
import com.weltavex.core.base.service.SetParameterService;
import com.weltavex.core.errorHandling.model.RSPError;
import com.weltavex.core.errorHandling.navigator.AgentToRSPErrorNavigator;
import com.weltavex.core.errorHandling.selector.ErrorActiveSelector;
import com.weltavex.core.errorHandling.selector.ErrorCauseSelector;
import com.weltavex.core.errorHandling.selector.ErrorCodeSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The ByteArrayErrorHandler compares ByteArrays and maps bit-changes to corresponding Errors.
 * Based on the comparing, {@link RSPError}s are added or removed from the ErrorHandler. 
 * 
 *
 */
public class ByteArrayErrorHandler
{	
	public static final String		RESOURCE_STATE_PARAM_ID	= "plcState";

	public static final String		ERROR					= "error";
	public static final String		NORMAL					= "normal";
	public static final String		WARNING					= "warning";

	private static Logger			logger					= Logger.getLogger(ByteArrayErrorHandler.class);

	/**
	 * Holds the latest byte stream stored for each key.
	 */
	private Map<String, byte[]>		byteArrayMap;
	/**
	 * Maps each key to "error" or "warning", as given to addErrorAreaByteArray.
	 */
	private Map<String, String>		errorMapping;

	/**
	 * Created eagerly, so the resource map and service handler are looked up once, when the class
	 * is first loaded.
	 */
	private static ByteArrayErrorHandler instance = new ByteArrayErrorHandler();

	/**
	 * Collected during one compareByteStreams call so observers are notified once at its end.
	 */
	private List<RSPError>	toBeUpdated;
	private List<RSPError>	toBeAdded;

	private ElementMap<Resource> resourceMap;
	private ServiceHandler serviceHandler;
	
	private ByteArrayErrorHandler()
	{
		resourceMap = RSPContainerHelper.getResourceMap(true);
		serviceHandler = RSPContainerHelper.getServiceHandler(true);
		errorMapping = new HashMap<String, String>();
		byteArrayMap = new HashMap<String, byte[]>();
		this.toBeUpdated = new ArrayList<RSPError>();
		this.toBeAdded = new ArrayList<RSPError>();
	}
	
	/**
	 * Get the singleton instance of the ByteArrayErrorHandler.
	 * @return - The singleton instance.
	 */
	public static ByteArrayErrorHandler getInstance()
	{
		return instance;
		
	}

	/**
	 * Compares a byteStream from a particular area of the PLC. 
	 * compares byte by byte, than bit by bit.
	 * 
	 * @param thisByteStream - new received byte stream
	 * @param previousByteStream - old byte stream
	 * @param key - id of the byteStream.
	 * @throws RSPException if a byte stream is null or the lengths differ
	 */
	public void compareByteStreams(byte[] thisByteStream, byte[] previousByteStream, String key) throws RSPException
	{
		// Reset on every call so observers receive only the changes found in this comparison.
		this.toBeUpdated = new ArrayList<RSPError>();
		this.toBeAdded = new ArrayList<RSPError>();
		
		if ((thisByteStream != null) && (previousByteStream != null))
		{
			int lengthThisByteStream = thisByteStream.length;
			int lengthPreviousByteStream = previousByteStream.length;

			if (lengthThisByteStream != lengthPreviousByteStream)
			{
				logger.error("different length of byte streams, thisByteStream: " + lengthThisByteStream
						+ " ; previousByteStream: " + lengthPreviousByteStream);
				throw new ByteArrayErrorHandlerException("different length of byte streams",
						"rsp.plc.errorhandler.differentbytestreamlengths");
			}
			else
			{
				// The new stream is stored only after the length check has passed; the caller
				// supplies the previous stream itself.
				byteArrayMap.put(key, thisByteStream);
				for (int i = 0; i < lengthThisByteStream; i++)
				{
					compareByByte(key, i, thisByteStream[i], previousByteStream[i]);
				}
				
				// Deactivated errors go to observers in one updateAll; new errors are added one by
				// one.
				if(this.toBeUpdated.size() > 0)
				{
					ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
					if (observerHandler != null)
					{
						observerHandler.updateAll(RSPError.class.getName(), this.toBeUpdated);
					}					
				}
				if(this.toBeAdded.size() > 0)
				{
					ObserverHandler observerHandler = RSPContainerHelper.getObserverHandler(false);
					if (observerHandler != null)
					{
						for (RSPError error : this.toBeAdded) 
						{
							observerHandler.add(RSPError.class.getName(), error);
						}
					}					
				}
			}
		}
		else
		{
			throw new ByteArrayErrorHandlerException("At least one byte stream is null",
					"rsp.plc.errorhandler.bytestreamisnull");
		}
	}
	
	
	/**
	 * Compares the current byte with the previous byte bit by bit. If there are changes, the ErrorHandler is filled
	 * with corresponding Errors. 
	 * @param key - id of the byteStream
	 * @param position - index of the byte in the stream
	 * @param currentByte - the new byte
	 * @param previousByte - the old byte
	 */
	private void compareByByte(String key, int position , byte currentByte , byte previousByte)
	{
		// Unchanged bytes skip the bit loop entirely.
		if (currentByte != previousByte)
		{
			for (int i = 0; i <= 7; i++)
			{
				// The byte is sign-extended by the shift, but masking with 1 keeps only bit i,
				// counted from the least significant bit.
				int curElem = (currentByte >> i) & 1;
				int oldElem = (previousByte >> i) & 1;
				boolean cur = (curElem == 1);
				boolean old = (oldElem == 1);

				if (cur != old)
				{
					// The item id encodes key, byte index and bit index, e.g. key "A", byte 3, bit
					// 5 gives "A/3.5". A bit going from 0 to 1 activates the item; from 1 to 0
					// deactivates it.
					String itemId = key + "/" + position + "." + i;
					if (cur == true && old == false)
					{
						activateItem(itemId, key);
					}
					else if (cur == false && old == true)
					{
						deactivateItem(itemId);
					}
					else
					{
						logger.error("error while validating bit by bit");
					}
				}
			}
		}
	}
	
	/**
	 * Creates one RSPError for a rising bit. Its type comes from the key's mapping; when the key
	 * has none, the type is left as RSPError sets it.
	 */
	public void activateItem(String itemId, String key)
	{
		String id = RSPContainerHelper.getUniqueId();
		long date = System.currentTimeMillis();

		RSPError rspError = new RSPError(id, date, itemId);

		String type = errorMapping.get(key);
		if (type != null)
		{
			rspError.setType(type);
		}
		// No bundle entry gives a null cause; the error is still stored, but no resource state
		// changes.
		String cause = ErrorCause.getString(itemId);
		if (cause != null && cause.contains(","))
		{
			// Each cause gets its own RSPError, which is stored and queued for observers once.
			String []causes = cause.split(",");
			for (int i = 0 ; i < causes.length ; i++)
			{
				RSPError causeError = (i == 0) ? rspError : new RSPError(RSPContainerHelper.getUniqueId(), date, itemId);
				if (type != null)
				{
					causeError.setType(type);
				}
				activateResourceError(itemId, causeError, causes[i], key);
			}
		}
		else
		{
			activateResourceError(itemId, rspError, cause, key);
		}
	}

	public void activateResourceError(String itemId, RSPError rspError, String cause, String key)
	{
		// save the rspError into the errorhandler and set State on resource
		String message = ErrorMessages.getString(itemId);
		rspError.setCause(cause);
		ErrorHandler errorHandler = RSPContainerHelper.getErrorHandler(false);
		if (errorHandler == null)
		{
			logger.warn("Component 'ErrorHandler' could not be loaded!");
		}
		else
		{
			errorHandler.addElement(rspError);
			logger.info("Error " + itemId + ": " + message);
			this.toBeAdded.add(rspError);
	
			// The cause is trimmed before the lookup, so entries such as "A, B" resolve both ids.
			if (cause != null && !cause.equals(""))
			{
				String resourceId = cause.trim();
				Resource resource = resourceMap.getEntryBy(resourceId);
				if (resource == null)
				{
					logger.warn("No resource found for id: " + resourceId);
				}
				else
				{
					// A key with no mapping counts as "error".
					String State = errorMapping.get(key);
					if (State == null)
					{
						State = "error";
					}
					// Every resource named as a cause must carry a plcState StringParameter.
					StringParameter plcState = (StringParameter) resource.getParameterBy(RESOURCE_STATE_PARAM_ID);
					String oldState = plcState.getValue();
		
					// if oldState was error, state should remain error
					if (oldState.equals("error"))
					{
					}			
					else
					{
						// The state only escalates: error stays error, warning becomes error only
						// for an error type, and any other state takes the new type.
						if(oldState.equals("warning"))
						{
							if(State.equals("warning"))
							{
								// leave warning remain warning
							}
							else
							{
								SetParameterService setParameterService = new SetParameterService();
								SetParameterService.Argument argument = setParameterService.getArgumentInstance();
								argument.locator = resource.getLocator();
								argument.parameterId = RESOURCE_STATE_PARAM_ID;
								argument.parameterValue = State;							
								
								if (serviceHandler == null)
								{
									logger.warn("Component 'ServiceHandler' could not be loaded.");
								}
								else
								{
									// Runs under the current thread's certificate.
									doNestedService(setParameterService, argument);
								}
							}
						}
						else
						{
							SetParameterService setParameterService = new SetParameterService();
							SetParameterService.Argument argument = setParameterService.getArgumentInstance();
							argument.locator = resource.getLocator();
							argument.parameterId = RESOURCE_STATE_PARAM_ID;
							argument.parameterValue = State;							
							
							if (serviceHandler == null)
							{
								logger.warn("Component 'ServiceHandler' could not be loaded.");
							}
							else
							{
								doNestedService(setParameterService, argument);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Deactivates every error carrying this item id, whatever its cause, then recomputes the
	 * plcState of each resource named by the item's cause.
	 */
	public void deactivateItem(String itemId)
	{
		ErrorCodeSelector<RSPError> errorCodeSelector = new ErrorCodeSelector<RSPError>(itemId);

		AgentToRSPErrorNavigator errorNavigator = new AgentToRSPErrorNavigator();
		RSPQuery errorQuery = new MultiSelectorQuery<RSPError>(errorNavigator);

		errorQuery.addANDSelector(errorCodeSelector);
		errorQuery.doQuery();

		List<RSPError> rspErrorList = errorQuery.getResult();
		for (Iterator<RSPError> iterator = rspErrorList.iterator(); iterator.hasNext();)
		{
			RSPError rspError = iterator.next();
			rspError.setActiveToFalse();
			
			this.toBeUpdated.add(rspError);
			
			logger.info("RSPError " + rspError.getErrorCode() + " is now inactive.");
		}

		// A cause list such as "a,b" names one resource per item, as on activation, and each
		// item is trimmed for the lookup.
		String causes = ErrorCause.getString(itemId);
		if (causes != null && !causes.equals(""))
		{
			for (String cause : causes.split(","))
			{
				Resource resource = resourceMap.getEntryBy(cause.trim());
				if (resource == null)
				{
					logger.warn("No resource found for id: " + cause);
				}
				else
				{
					ErrorCauseSelector<RSPError> errorCauseSelector = new ErrorCauseSelector<RSPError>(cause);
					// The remaining errors with the same cause decide the new plcState.
					ErrorActiveSelector<RSPError> errorActiveSelector = new ErrorActiveSelector<RSPError>(true);

					RSPQuery errorCauseQuery = new MultiSelectorQuery<RSPError>(errorNavigator);
					errorCauseQuery.addANDSelector(errorCauseSelector);
					errorCauseQuery.addANDSelector(errorActiveSelector);
					errorCauseQuery.doQuery();
					
					StringParameter plcState = (StringParameter) resource.getParameterBy(RESOURCE_STATE_PARAM_ID);
					String oldState = plcState.getValue();
					
					List<RSPError> list = errorCauseQuery.getResult();
					boolean isErrorsActive = false;
					boolean isWarningsActive = false;

					if (list.size() > 0)
					{
						for (Iterator<RSPError> iterator = list.iterator(); iterator.hasNext();)
						{
							RSPError rspError = iterator.next();
							logger.info("Found error on cause: " + rspError.getErrorCode() + " "
									+ cause + " " + rspError.getType());
							if (rspError.getType().equals(ERROR))
							{
								isErrorsActive = true;
							}
							else if (rspError.getType().equals(WARNING))
							{
								isWarningsActive = true;
							}
						}
					}
					
					// Any active error gives error; otherwise active warnings give warning; otherwise
					// normal. The state is left alone when it already matches, e.g. an old state of
					// error with errors still active stays unchanged, but normal is always written.
					String newState = null;
					if (!oldState.equals(ERROR) && isErrorsActive)
					{
						newState = ERROR;
						logger.info("ErrorState on resource: " + cause + " is still active");
					}
					else if (!isErrorsActive && !oldState.equals(WARNING) && isWarningsActive)
					{
						newState = WARNING;
						logger.info("WarningState on resource: " + cause + " is still active");
					}
					else if (!isErrorsActive && !isWarningsActive)
					{
						newState = NORMAL;
					}
					
					// update plcState if a new state was determined
					if (newState != null)
					{
						SetParameterService setParameterService = new SetParameterService();
						SetParameterService.Argument argument = setParameterService.getArgumentInstance();
						argument.locator = resource.getLocator();
						argument.parameterId = RESOURCE_STATE_PARAM_ID;
						argument.parameterValue = newState;

						if (serviceHandler == null)
						{
							logger.warn("Component 'ServiceHandler' could not be loaded.");
						}
						else
						{
							doNestedService(setParameterService, argument);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs a nested service under the thread's certificate and puts the certificate back, since the
	 * nested service clears it and the next cause of a list needs it again.
	 */
	private void doNestedService(Service service, ServiceArgument argument)
	{
		Certificate certificate = CertificateThreadLocal.get();
		serviceHandler.doService(service, argument, certificate);
		CertificateThreadLocal.set(certificate);
	}
	
	/**
	 * Analyze a byte array and log all set bits at debug level.
	 * @param bytes - The bytes.
	 * 
	 * Leftmost byte is the byte with the smallest index.
	 * The array is not mutated by this method.
	 */
	public void analyzeByteArray(final byte[] bytes)
	{
		// Bits are logged 1-based from the most significant bit of byte 0: in byte 0, bit 7 logs
		// as 1 and bit 0 logs as 8, and bit 0 of byte 1 logs as 16.
		for (int arrIndex = 0; arrIndex < bytes.length; arrIndex++)
		{
			byte b = bytes[arrIndex];
			
			for (int i = 0; i < 8; i++)
			{
				if(isSet(b, i))
				{
					logger.debug("bit number " +((arrIndex*8) + (8-i)) + " is set.");
				}
			}
		}
	}
	
	/**
	 * Is nth-bit set in value? Bit number 0 is the rightmost bit.
	 * @param value - The byte to be analyzed.
	 * @param nthBit - The bit index in the byte. Bit index 0 is rightmost.
	 * @return boolean true if Bit is set.
	 */
	public static boolean isSet(byte value, int nthBit)
	{
		// The byte is sign-extended, but the mask still isolates the one bit, so bit 7 of a
		// negative byte reports true.
		if((value & (1 << nthBit)) > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	
	/**
	 * Adds a new byte stream to the analyzer.
	 * 
	 * @param key - a String that identifies the content of the area. Cannot be null. 
	 * @param errortype - either error or warning. Also, the string must not be null.
	 * @param errorAreaByteStream - Cannot be null. 
	 */
	public void addErrorAreaByteArray(String key, String errortype, byte[] errorAreaByteStream)
	{
		if (errorAreaByteStream == null)
		{
			throw new ByteArrayErrorHandlerException("byte stream is null", "rsp.plc.errorhandler.bytestreamisnull");
		}
		
		// The stream is stored before the type is checked, so an unknown type throws with the
		// stream already kept and the mapping left unchanged.
		byteArrayMap.put(key,errorAreaByteStream);

		// The constant is compared first, so a null errortype reaches the unknown-type exception
		// instead of a NullPointerException.
		if(WARNING.equals(errortype))
		{
			errorMapping.put(key,WARNING);
		}
		else if(ERROR.equals(errortype))
		{
			errorMapping.put(key,ERROR);
		}
		else
		{
			throw new ByteArrayErrorHandlerException("unknown error type: $errortype", "rsp.plc.errorhandler.unknownerrotype", "errortype", errortype);
		}		
	}
	
}
