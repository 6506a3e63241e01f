/*
 * Sends integration messages out over a socket as newline-terminated lines, the same framing that
 * TcpIpAcceptor splits on. process formats a message to a String with the injected converter and
 * passes its bytes to writePackage, which reconnects if needed, then writes and flushes.
 */
package com.weltavex.core.integration.transport.tcpip;

import com.weltavex.core.communication.RSPConnectionComponent;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.endpoint.OutboundSocketEndpoint;
import com.weltavex.core.integration.components.IOConnector;
import com.weltavex.core.integration.components.IOConverter;
import com.weltavex.core.integration.i18n.IntegrationException;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.io.IOException;

import org.apache.log4j.Logger;

public class TcpIpConnector extends OutboundSocketEndpoint implements IOConnector
{

    protected IOConverter ioConverter;
    protected static Logger logger = Logger.getLogger(TcpIpConnector.class);

    @Override
    public void setIOConverter(IOConverter ioConverter)
    {
        this.ioConverter = ioConverter;
    }

    @Override
    public void setSharedComponent(RSPConnectionComponent component)
    {
        // ignore for now
    }

    @Override
    public String getUri()
    {
        return getRemoteUri();
    }

    @Override
    public void process(IntegrationMessage msg) throws Exception
    {
        // The converter's format result must be a String or the cast throws; getBytes uses the
        // platform default charset.
        String output = (String) ioConverter.format(msg);

        writePackage(output.getBytes());
    }

    @Override
    public byte[] writePackage(byte[] msg) throws IOException
    {
        // check the connection.
        if (!checkConnection())
        {
            // A failed check triggers exactly one reconnect attempt: close first, then open.
            closeConnection();
            openConnection();
        }

        // check if the connection is still open.
        if (!connected)
        {
            // Thrown when that single reconnect attempt left the endpoint disconnected; nothing is
            // written in that case.
            throw new IntegrationException("Not connected after trying to connect. Not writing package!",
                "rsp.connection.integration.msg", "msg", "Not connected after trying to connect. Not writing package!");
        }

        connection.notifyStateChange(RSPConnectionState.WORKING, RSPConnectionState.WORKING.toString());

        outputStream.write(msg);
        // Each message ends with a newline, so a message whose bytes already contain one is split
        // into several lines by the receiver.
        outputStream.write('\n');
        outputStream.flush();

        connection.notifyStateChange(RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString());

        // No reply is read; the method returns null on every successful write.
        return null;
    }
}
