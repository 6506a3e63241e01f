/*
 * Callback contract: notify receives each dispatched element, and finish runs after a parse ends.
 */
package com.weltavex.core.xmlio;

import org.dom4j.Element;

public interface RSPElementListener {

	void notify(Element editElement);

	void finish();

}
