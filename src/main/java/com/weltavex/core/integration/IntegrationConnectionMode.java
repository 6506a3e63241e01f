package com.weltavex.core.integration;

import com.weltavex.core.base.init.RSPConfig;
import com.weltavex.core.communication.base.RSPConnectionMode;
import com.weltavex.core.integration.i18n.IntegrationException;

/**
 * Implements the Integration modes.
 * <p>
 * The Integration modes can be
 * <ul>
 * <li><strong>ON</strong> - messages will actually be exchanged with an external system/component</li>
 * <li><strong>OFF</strong> - no messages will be exchanged and no connection will be established</li>
 * <li><strong>SIMULATION</strong> - no messages will actually be exchanged but different simulation methods can be used</li>
 * </ul>
 * </p>
 */
public class IntegrationConnectionMode {

	/**
	 * Set once in the static initializer and never changed afterwards.
	 */
	private static RSPConnectionMode mode = null;

    
	static {
		String on = "on";
		String simulation = "simulation";
		String off = "off";
		
		// Same key as IntegrationConstants.PROPERTY_RSP_INTEGRATION; without the property the mode
		// defaults to off.
		String comDirectory = "rsp.integration.mode";
		String comDirectoryDefaultValue = "off";
		String comDirectoryStringValue = RSPConfig.getProperty(IntegrationConnectionMode.class.getName(), comDirectory, comDirectoryDefaultValue);
		
		// Matching ignores case, so "ON" and "Simulation" are accepted.
		if (comDirectoryStringValue.equalsIgnoreCase(on)) {
			mode = RSPConnectionMode.ON;
		} else if (comDirectoryStringValue.equalsIgnoreCase(simulation)) {
			mode = RSPConnectionMode.SIMULATION;
		} else if (comDirectoryStringValue.equalsIgnoreCase(off)) {
			mode = RSPConnectionMode.OFF;
		} else {
    		// Thrown from a static initializer, so the class fails to load and every later use of
    		// it fails as well.
    		throw new IntegrationException("The Integration mode $mode is unknown. Allowed are $on, $off, $simulation", 
    				"rsp.connection.integration.illegalMode")
    					.addProperty("mode", comDirectoryStringValue)
    					.addProperty("on", on)
    					.addProperty("off", off)
    					.addProperty("simulation", simulation);
		}
	}
    
	/**
	 * returns the communication mode
	 * 
	 * @return the communication mode
	 */
	public static RSPConnectionMode getMode() {
		return mode;
	}
	
	/**
	 * Checks if the Integration mode is ON
	 * 
	 * @return true if Integration is ON, otherwise false
	 */
	public static boolean isOn() {
		// All three checks compare against the mode fixed at class load.
		if (IntegrationConnectionMode.mode == RSPConnectionMode.ON) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if the Integration mode is SIMULATION
	 * 
	 * @return true if Integration is SIMULATION, otherwise false
	 */
	public static boolean isSimulation() {
		if (IntegrationConnectionMode.mode == RSPConnectionMode.SIMULATION) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if the Integration mode is OFF
	 * 
	 * @return true if Integration is OFF, otherwise false
	 */
	public static boolean isOff() {
		if (IntegrationConnectionMode.mode == RSPConnectionMode.OFF) {
			return true;
		}
		return false;
	}
}
