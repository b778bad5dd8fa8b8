package com.seldania.sanscreen.acquisition.datasource.brocade;

import com.seldania.sanscreen.acquisition.framework.datasource.BasePackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * A utility class for general methods that can be used across packages in this physical data source.
 */
public final class BrocadeCliUtils
{
    private static final Logger logger = Logger.getLogger( BrocadeCliUtils.class );

    /**
     * Callers that use the two-argument overload get this key with "_" and the host appended.
     */
    public static final String DNS_RESOLVED_IP_ADDRESS = "dns_resolved_ip_address";

    /**
     * Resolves a hostname to an IP address, or returns the same IP address it receives if it
     * is already an IP address.
     * @param basePackage A reference to the currently running package. This is used to discover if we are running a simulation or not.
     * @param host The hostname or IP address
     * @param key The key to use when checking the simulation session data and also when adding to/retrieving the value from the recording session
     * @return The IP address that corresponds to the hostname given
     */
    public static final String determineIpForHostName( BasePackage basePackage, String host, String key )
            throws DataSourceErrorException
    {
        String ipForHostName;

        if ( !basePackage.isSimulating() ) {
            // attempt to resolve the IP address of the target device
            try {
                // The host is trimmed before the lookup. A literal IP address comes back
                // unchanged.
                ipForHostName = InetAddress.getByName( host.trim() ).getHostAddress();
            } catch ( UnknownHostException e ) {
                // unable to find the IP address of the host
                throw new DataSourceErrorException( DataSourceErrorType.CONNECTING,
                        "Cannot resolve hostname: " + host, e.getMessage(), e );
            }

            if ( logger.isDebugEnabled() ) {
                logger.info( "DNS lookup found ip: " + ipForHostName
                        + " for hostname: " + host );
            }
            basePackage.getRecordingSession().setRecordingProperty( key, ipForHostName );
        } else {
            // get IP address from recording data. If the IP was not fetched during the recording, use the host that was provided
            if ( ( ipForHostName = basePackage.getConfiguration()
                    .getSimulationSession()
                    .getRootSample()
                    .getDescription()
                    .getProperty( key ) ) == null ) {
                // A host missing from the recording is returned as given, untrimmed, and is not
                // recorded again.
                return host;
            }
            basePackage.getRecordingSession().setRecordingProperty( key, ipForHostName );
        }

        return ipForHostName;
    }

    /**
     * Resolves a hostname to an IP address, or returns the same IP address it receives if it
     * is already an IP address.
     * @param basePackage A reference to the currently running package. This is used to discover if we are running a simulation or not.
     * @param host The hostname or IP address
     * @return The IP address that corresponds to the hostname given
     */
    public static final String determineIpForHostName( BasePackage basePackage, String host )
            throws DataSourceErrorException
    {
        // Example: host "sw1" uses the key "dns_resolved_ip_address_sw1", so each filtered host
        // keeps its own recorded address.
        return determineIpForHostName( basePackage, host, DNS_RESOLVED_IP_ADDRESS + "_" + host );
    }

}
