/*
 * Receives newline-delimited messages from an inbound socket and passes each one, parsed by the
 * injected converter, to the owning integration connection. openConnection wraps the socket input
 * in a buffered stream, readLine takes one line of bytes from it, and readPackage parses that line
 * or closes the connection when no line came. setIOConverter must be called before the first
 * readPackage, because parsing goes through ioConverter.
 */
package com.weltavex.core.integration.transport.tcpip;

import com.weltavex.core.communication.RSPConnectionComponent;
import com.weltavex.core.communication.base.RSPConnectionState;
import com.weltavex.core.communication.endpoint.InboundSocketEndpoint;
import com.weltavex.core.integration.IntegrationConnection;
import com.weltavex.core.integration.components.IOAcceptor;
import com.weltavex.core.integration.components.IOConverter;
import com.weltavex.core.integration.model.IntegrationMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class TcpIpAcceptor extends InboundSocketEndpoint implements IOAcceptor
{

    protected IOConverter ioConverter;
    protected static Logger logger = Logger.getLogger(TcpIpAcceptor.class);

    /**
     * Set only while connected and cleared on close, so the next open builds a fresh wrapper
     * around the new input stream.
     */
    protected BufferedInputStream bufferedInput;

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
        return getLocalUri();
    }

    @Override
    protected void openConnection()
    {
        super.openConnection();
        if (connected)
        {
            bufferedInput = new BufferedInputStream(inputStream);
        }
    }

    @Override
    protected void closeConnection()
    {
        if (bufferedInput != null)
        {
            try
            {
                // A close failure is only logged; the field is still cleared and the superclass
                // still closes the socket.
                bufferedInput.close();
            }
            catch (IOException e)
            {
                logger.error("Error closing BufferedReader: " + e.getLocalizedMessage());
            }
            finally
            {
                bufferedInput = null;
            }
        }
        super.closeConnection();
    }

    /**
     * Reads byte by byte up to '\n' or end of stream, dropping the newline but keeping any '\r'
     * before it. For example "abc\n" yields 3 bytes, while "\n", an immediate end of stream or a
     * read error all yield null, which readPackage treats as a reason to close.
     */
    protected byte[] readLine()
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
        try
        {
            int i = -1;
            while ((i = bufferedInput.read()) > -1)
            {
                if (i == '\n')
                {
                    break;
                }
                bout.write(i);
            }
        }
        catch (Exception e)
        {
            logger.error("Failed to read from Input stream: " + e.getLocalizedMessage());
            return null;
        }

        if (bout.size() == 0)
        {
            return null;
        }
        return bout.toByteArray();
    }

    @Override
    protected void readPackage() throws Exception
    {
        connection.notifyStateChange(RSPConnectionState.WORKING, RSPConnectionState.WORKING.toString());
        // read message
        byte[] msg = readLine();

        if (msg == null)
        {
            logger.error("Received null message. Closing connection.");
            closeConnection();
        }
        else
        {
            // The connection must be an IntegrationConnection, otherwise this cast throws
            // ClassCastException.
            IntegrationMessage parsedMsg = ioConverter.parse(msg);
            ((IntegrationConnection) connection).notify(parsedMsg);
        }
        // IDLE is reported after the read even when a null line has just closed the connection.
        connection.notifyStateChange(RSPConnectionState.IDLE, RSPConnectionState.IDLE.toString());
    }


}
