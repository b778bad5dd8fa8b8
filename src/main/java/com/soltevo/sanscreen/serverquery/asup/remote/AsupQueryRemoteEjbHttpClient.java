/*
 * Requests an ASUP recording from a remote AsupQueryRemote endpoint over HTTP. getAsupRecording
 * packs its arguments into one GetAsupRecordingRequestWrapper body and builds a single-use
 * RmiHttpClient with the base URL, the tenant and the JWT from setUserJWT. It returns the String
 * the server sends back.
 */
package com.soltevo.sanscreen.serverquery.asup.remote;

import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Set;

public class AsupQueryRemoteEjbHttpClient extends RmiHttpFacade
{
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AsupQueryRemote";
    private String jwtAuthData = null;

    public AsupQueryRemoteEjbHttpClient( String serverRemoteUrl, String tenantId )
    {
        super( serverRemoteUrl, tenantId );
    }

    public AsupQueryRemoteEjbHttpClient setUserJWT( String jwtAuthData )
    {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public String getAsupRecording( String title, String description, String clientIp, ObjectType objectType, Set<Long> selectedObjectIds, byte[] screenshotJpg, String clientMetadata ) throws AsupException
    {
        GetAsupRecordingRequestWrapper reqObj = new GetAsupRecordingRequestWrapper( title, description, clientIp, objectType, selectedObjectIds, screenshotJpg, clientMetadata );
        // try-with-resources closes the client once execute returns or throws; the 60 overrides
        // the read timeout for this call only.
        try ( RmiHttpClient<String> rmiHttpClient = RmiHttpClient.<String>builder()
                .serverBaseURL( getServerBaseURL() )
                .tenantId( getTenantId() )
                .path( EJB_URL_PREFIX + "/getAsupRecording" )
                .requestObject( reqObj )
                .responseClass( String.class )
                .overrideReadTimeoutAndDoNotCreateShutdownHook(60)
                .withUserJWT( jwtAuthData )
                .build() ) {
            // AsupException.class goes to execute and is the only checked exception declared.
            return rmiHttpClient.execute( AsupException.class );
        }
    }

}
