/*
 * Copies the peer of one port onto another by building a fresh connected-port reference on the
 * destination, either by WWN or by switch WWN and port ID. It also carries over the source's
 * unknown-connectivity flag.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.ConnectedPort;
import com.seldania.sanscreen.acquisition.schema.odata2.ConnectedPortId;
import com.seldania.sanscreen.acquisition.schema.odata2.ConnectedPortWwn;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;

public class SwitchUtils
{

    public static void copyPortConnectivity(Port srcPort, Port dstPort) throws SchemaException
    {
        ConnectedPort srcConnectedPort = srcPort.getConnectedPort();
        // A source without a peer leaves the destination untouched rather than clearing its link.
        if (srcConnectedPort == null)
            return;

        // Any connected-port kind other than these two ends in SchemaException.
        ConnectedPort dstConnectedPort;

        if (srcConnectedPort instanceof ConnectedPortWwn)
        {
            dstConnectedPort = dstPort.createConnectedPort(((ConnectedPortWwn)srcConnectedPort).getWWN());
        }
        else if (srcConnectedPort instanceof ConnectedPortId)
        {
            ConnectedPortId srcConnectedPortId = (ConnectedPortId) srcConnectedPort;
            dstConnectedPort = dstPort.createConnectedPort(srcConnectedPortId.getSwitchWwn(), srcConnectedPortId.getPortId());
        }
        else
            throw new SchemaException("Unknown connected port type: " + srcConnectedPort.getClass().getSimpleName());

        dstPort.setConnectedPort(dstConnectedPort, srcPort.isUnknownConnectivity());
    }

}
