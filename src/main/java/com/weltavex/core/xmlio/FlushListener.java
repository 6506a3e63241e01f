/*
 * Declares one callback that is handed an RspCoreObjectXmlListener to flush.
 */
package com.weltavex.core.xmlio;

public interface FlushListener {

	void flush(RspCoreObjectXmlListener rspCoreObjectXmlListener);

}
