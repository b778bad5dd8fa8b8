package com.seldania.sanscreen.server.changes.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.ChangeException;

import java.util.HashMap;
import java.util.List;

public class ChangesSessionEjbHttpClient extends RmiHttpFacade
{
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ChangesSession";

    private String jwtAuthData = null;

    /**
     * Create a new ChangesSession Http Client based on serverRemoteUrl and tenant id.
     * {@link RmiHttpFacade#RmiHttpFacade(String, String)}.
     *
     * @param serverRemoteUrl for example, http://localhost:8081
     * @param tenantId tenant id
     */
    public ChangesSessionEjbHttpClient(final String serverRemoteUrl, final String tenantId)
    {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so the token can be set straight after construction. Until it is called, null
     * is what reaches withUserJWT.
     */
    public ChangesSessionEjbHttpClient setUserJWT(final String jwtAuthData)
    {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Get all changes by data source id, time range mandatory.
     *
     * @param fromTime from time
     * @param toTime to time
     * @param datasourceId the data source id from which changes originate
     * @return List of {@link Change}s of data source
     * @throws ChangeException
     */
    public List<Change> getAllChangesByDatasourceId(final long fromTime,
                                                    final long toTime,
                                                    final Long datasourceId)
            throws ChangeException
    {
        // The double-brace form makes an anonymous HashMap subclass that also holds a reference to
        // this client.
        HashMap<String, String> params = new HashMap<String, String>(){{
            put("fromTime", String.valueOf(fromTime));
            put("toTime", String.valueOf(toTime));
            // datasourceId is a Long, so String.valueOf(Object) is chosen and a null id is sent as
            // the text "null".
            put("datasourceId", String.valueOf(datasourceId));
        }};

        // A new client is built for every call and closed by try-with-resources, even when execute
        // throws. It uses a read timeout of 30 and registers no shutdown hook.
        try( RmiHttpClient<List<Change>> rmiHttpClient = RmiHttpClient.<List<Change>>builder()
                .serverBaseURL(this.getServerBaseURL())
                .tenantId(this.getTenantId())
                .path( EJB_URL_PREFIX + "/getAllChangesByDatasourceId")
                .params(params)
                .responseType(new TypeReference<List<Change>>() {})
                .overrideReadTimeoutAndDoNotCreateShutdownHook(30)
                .withUserJWT(this.jwtAuthData)
                .build();
        )
        {
            // The exception class passed here matches this method's throws clause.
            return rmiHttpClient.execute( ChangeException.class );
        }
    }
}
