/*
 * Mirrors the LdapSession methods on the client side. Each method builds an RmiHttpClient request
 * for a path under EJB_URL_PREFIX, using the base URL and tenant held by RmiHttpFacade, and
 * executes it. The token stored by setUserJWT is shared state that every later request reads, so
 * it must be set before the calls that need it. Arguments travel either as a single request body
 * object or as a map of named string parameters. Responses are decoded into a fixed class, or into
 * a TypeReference for generic lists.
 */
package com.seldania.sanscreen.usermanager.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.common.cert.CertificateSummary;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.activedirectory.LdapException;
import com.seldania.sanscreen.usermanager.interfaces.data.LdapConfig;

import java.util.HashMap;
import java.util.List;

public class LdapSessionEjbHttpClient extends RmiHttpFacade
{
    private static final String EJB_URL_PREFIX = "/usermanager/rest/ejb/LdapSession";

    /**
     * One token per client instance; it stays null until setUserJWT is called, and each later call
     * to setUserJWT replaces it.
     */
    private String jwtAuthData = null;

    public LdapSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Sets the user JSON Web Token (JWT) for client authentication.
     *
     * @param jwtAuthData Token containing the username and authorization data
     *
     * @return Reference to this to simplify chained invocations e.g. LdapSessionEjbHttpClient().setUserJWT( myJwtAuthData ).getConfig()
     */
    public LdapSessionEjbHttpClient setUserJWT( final String jwtAuthData )
    {
        // Only stores the token; nothing is sent until a request method runs.
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public LdapConfig getConfig(  ) {
        // The response body is decoded into an LdapConfig through responseClass.
        return RmiHttpClient.builder()
                            .serverBaseURL(getServerBaseURL())
                            .tenantId( getTenantId() )
                            .path( EJB_URL_PREFIX + "/getConfig" )
                            .responseClass( LdapConfig.class )
                            .withUserJWT( jwtAuthData )
                            .build()
                            .execute();
    }

    public void setConfig( final LdapConfig config ) {
        // The config goes as the request body, and no response class is set, so any reply is
        // discarded.
        RmiHttpClient.builder()
                     .serverBaseURL(getServerBaseURL())
                     .tenantId( getTenantId() )
                     .path( EJB_URL_PREFIX + "/setConfig" )
                     .requestObject( config )
                     .withUserJWT( jwtAuthData )
                     .build()
                     .execute();
    }

    public void removeConfig(  ) {
        RmiHttpClient.builder()
                     .serverBaseURL(getServerBaseURL())
                     .tenantId( getTenantId() )
                     .path( EJB_URL_PREFIX + "/removeConfig" )
                     .withUserJWT( jwtAuthData )
                     .build()
                     .execute();
    }

    public void flushJaasAuthenticationCache() throws Exception
    {
        // Exception.class is passed to execute, the same type this method declares in its throws
        // clause.
        RmiHttpClient.builder()
                     .serverBaseURL(getServerBaseURL())
                     .tenantId( getTenantId() )
                     .path( EJB_URL_PREFIX + "/flushJaasAuthenticationCache" )
                     .withUserJWT( jwtAuthData )
                     .build()
                     .execute( Exception.class );
    }

    public boolean validateConnectionCredentials(String testServer, String testUser, String testPassword )
    {
        // Double-brace initialization creates an anonymous HashMap subclass that holds a reference
        // to this client. Its keys name the request parameters.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("testServer",      testServer );
            put("testUser",       testUser );
            put("testPassword",   testPassword );
        }};

        // The result comes back as a Boolean and is unboxed on return, so a null result would
        // throw NullPointerException.
        return (Boolean)RmiHttpClient.builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId( getTenantId() )
                .path( EJB_URL_PREFIX + "/validateConnectionCredentials" )
                .params( params )
                .responseClass( boolean.class )
                .withUserJWT( jwtAuthData )
                .build()
                .execute();
    }

    public List<CertificateSummary> getCertificateSummaries(  ) throws LdapException {
        // The explicit type witness makes execute return the list type. The anonymous
        // TypeReference keeps the generic element type available at runtime for Jackson decoding.
        return RmiHttpClient.<List<CertificateSummary> >builder()
                            .serverBaseURL(getServerBaseURL())
                            .tenantId( getTenantId() )
                            .path( EJB_URL_PREFIX + "/getCertificateSummaries" )
                            .responseType( new TypeReference<List<CertificateSummary>>(){} )
                            .withUserJWT( jwtAuthData )
                            .build()
                            .execute( LdapException.class );
    }
    
    public List<CertificateSummary> createCertificate(final String alias, final byte[] certificateInfo) throws LdapException {

    	// Both arguments are packed into one wrapper because requestObject takes a single body.
    	// The package-private constructor is used here.
    	CreateCertificateRequestWrapper reqObj = new CreateCertificateRequestWrapper( alias, certificateInfo );

        return RmiHttpClient.<List<CertificateSummary> >builder()
                            .serverBaseURL(getServerBaseURL())
                            .tenantId( getTenantId() )
                            .path( EJB_URL_PREFIX + "/createCertificate" )
                            .requestObject(reqObj)
                            .responseType( new TypeReference<List<CertificateSummary>>(){} )
                            .withUserJWT( jwtAuthData )
                            .build()
                            .execute( LdapException.class );
    }

    public List<CertificateSummary> createCertificate(final String ldapServerHost, final int ldapServerPort) throws LdapException {
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("ldapServerHost",      ldapServerHost );
            // Map values are strings, so the port is converted; for example, 636 is sent as "636".
            put("ldapServerPort",      String.valueOf(ldapServerPort) );

        }};


        // This overload uses the path createCertificate2, so it stays distinct from the
        // createCertificate path used by the byte-array overload.
        return RmiHttpClient.<List<CertificateSummary> >builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId( getTenantId() )
                .path( EJB_URL_PREFIX + "/createCertificate2")
                .params( params )
                .responseType( new TypeReference<List<CertificateSummary>>(){} )
                .withUserJWT( jwtAuthData )
                .build()
                .execute( LdapException.class );
    }
}
