/*
 * Sends text messages to a syslog server through the JBoss log manager logger named "syslog",
 * reconfiguring that logger's first handler in the constructor. The constructor sets the handler's
 * facility from a name, its server from a "host" or "host:port" string, the local host name and
 * the app name. send then logs at INFO so the handler forwards the message. If the logger has no
 * handlers, the constructor changes nothing.
 */
package com.seldania.util.transport;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Handler;

import org.apache.log4j.Logger;
import org.jboss.logmanager.handlers.SyslogHandler;

public class SyslogTransport {
    private static final Logger logger = Logger.getLogger(SyslogTransport.class);
    private org.jboss.logmanager.Logger syslogLogger = org.jboss.logmanager.Logger.getLogger("syslog");
    public SyslogTransport( String syslogHost, String facility ) throws UnknownHostException {
        Handler[] handlers = syslogLogger.getHandlers();
        if( handlers != null && handlers.length > 0 ){
            // The first attached handler must be a SyslogHandler; any other type fails with
            // ClassCastException.
            SyslogHandler syslogHandler = (SyslogHandler)handlers[0];
            // The name is uppercased before lookup, so "local3" maps to LOCAL_USE_3. An unknown
            // name makes valueOf throw IllegalArgumentException.
            syslogHandler.setFacility( FacilityConverter.valueOf(facility.toUpperCase()).convert() );
            setServerAddressAndPort(syslogHandler, syslogHost);
            syslogHandler.setHostname( InetAddress.getLocalHost().getHostName() );
            syslogHandler.setAppName("oci");
        }
    }

    public void send( String message ){
        logger.debug("Sending syslog messages: " + message );
        syslogLogger.info(message);
    }


    private void setServerAddressAndPort( SyslogHandler syslogHandler, String host ) throws UnknownHostException {
        String hostName = host, port = null;
        if( host.contains(":") ){
            // "loghost:514" gives host "loghost" and port 514. Any parts after the second are
            // ignored, and a non-numeric port makes parseInt throw NumberFormatException.
            String[] strings = host.split(":");
            hostName = strings[0];
            port = strings[1];
        }

        try{
            syslogHandler.setServerAddress( InetAddress.getByName(hostName));
        }
        catch(UnknownHostException e ){
            logger.error("Failed to parse syslog server address: " + hostName);
            throw e;
        }
        // Without a port, the handler keeps the port it already had.
        if( port != null ){
            syslogHandler.setPort( Integer.parseInt(port));
        }
    }

    /**
     * Maps the short facility names accepted by the constructor to handler facilities; only these
     * ten names are recognised.
     */
    private enum FacilityConverter{
        LOCAL0( SyslogHandler.Facility.LOCAL_USE_0),
        LOCAL1( SyslogHandler.Facility.LOCAL_USE_1),
        LOCAL2( SyslogHandler.Facility.LOCAL_USE_2),
        LOCAL3( SyslogHandler.Facility.LOCAL_USE_3),
        LOCAL4( SyslogHandler.Facility.LOCAL_USE_4),
        LOCAL5( SyslogHandler.Facility.LOCAL_USE_5),
        LOCAL6( SyslogHandler.Facility.LOCAL_USE_6),
        LOCAL7( SyslogHandler.Facility.LOCAL_USE_7),
        USER( SyslogHandler.Facility.USER_LEVEL),
        NEWS( SyslogHandler.Facility.NETWORK_NEWS);

        private final SyslogHandler.Facility facility;

        FacilityConverter(SyslogHandler.Facility facility) {
            this.facility = facility;
        }

        public SyslogHandler.Facility convert(){
            return facility;
        }
    }

}
