/*
 * Collects a cluster's CIFS servers and then their shares in two stages. build first lists servers
 * through cifs-server-get-iter and stores each on the cluster. It then sends one
 * cifs-share-get-iter query per stored server, filtered by that server's vserver and CIFS server
 * name. The order matters: the share queries are driven by the cluster's CIFS server collection,
 * so they cover only the servers present there once the first stage has finished.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsServer;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCifsShare;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CifsBuilder {
    static final String CIFS_SERVER_GET_ITER = "cifs-server-get-iter";

    private final ZapiCluster cluster;
    private final ZapiClient client;

    CifsBuilder(ZapiCluster cluster, ZapiClient client) {
        this.cluster = cluster;
        this.client = client;
    }

    public void build() throws DataSourceErrorException {
        // Must run first; if it throws, build stops before any share query is made.
        new CifsServerBuilder(cluster, client).build();

        // Iterates the cluster's whole CIFS server collection, so servers stored there before
        // build are queried as well; with no servers, no share request is sent.
        for (ZapiCifsServer zapiCifsServer : cluster.getCifsServers()) {
            new CifsShareBuilder(cluster,
                    client,
                    zapiCifsServer.getVServer(),
                    zapiCifsServer.getCifsServer())
                    .build();
        }
    }

    /**
     * Maps each cifs-server-config record to a ZapiCifsServer that holds only the server name and
     * its vserver.
     */
    private static class CifsServerBuilder extends ZapiIterBase<ZapiCluster> {
        public static final String CIFS_SERVER = "cifs-server";
        public static final String VSERVER = "vserver";

        CifsServerBuilder(ZapiCluster parent, ZapiClient client) {
            super(parent, client,
                    RequestBuilder.requestBuilder(CIFS_SERVER_GET_ITER,
                            client.getIteratorMaxRecords())
                            .desiredAttrs("cifs-server-config",
                                    CIFS_SERVER,
                                    VSERVER));
        }

        @Override
        void update() {
            ZapiCifsServer cifsServer = parent.newCifsServer();
            cifsServer.setCifsServer(getVal(CIFS_SERVER));
            cifsServer.setVServer(getVal(VSERVER));
            parent.getCifsServers().addUnique(cifsServer);
        }
    }

    public static class CifsShareBuilder extends ZapiIterBase<ZapiCluster> {
        public static final String CIFS_SHARE_GET_ITER = "cifs-share-get-iter";
        public static final String COMMENT = "comment";
        public static final String PATH = "path";
        public static final String SHARE_NAME = "share-name";
        public static final String VSERVER = "vserver";
        public static final String CIFS_SERVER = "cifs-server";

        private final String vServer;

        CifsShareBuilder(ZapiCluster parent, ZapiClient client, String vServer, String cifsServer) {
            super(parent,
                    client,
                    RequestBuilder.requestBuilder(CIFS_SHARE_GET_ITER,
                            client.getIteratorMaxRecords(CIFS_SHARE_GET_ITER))
                            .desiredAttrs("cifs-share",
                                    COMMENT,
                                    PATH,
                                    SHARE_NAME,
                                    VSERVER,
                                    CIFS_SERVER)
                            .query("cifs-share", buildQueryMap(vServer, cifsServer)));
            // Kept so update can fall back to it when a share record carries no vserver of its
            // own.
            this.vServer = vServer;
        }

        @Override
        void update() {
            ZapiCifsShare cifsShare = parent.newCifsShare();
            cifsShare.setComment(getVal(COMMENT));
            cifsShare.setPath(getVal(PATH));
            cifsShare.setShare(getVal(SHARE_NAME));
            cifsShare.setVServerName(getVal(VSERVER));

            // An empty or null vserver in the record is replaced by the vserver this builder
            // queried for, so shares from one query are attributed to that vserver.
            if (StringUtils.isEmpty(cifsShare.getVServerName())) {
                cifsShare.setVServerName(vServer);
            }
            parent.getCifsShares().addUnique(cifsShare);
        }

        private static Map<String, String> buildQueryMap(String vServer, String cifsServer) {
            // LinkedHashMap keeps insertion order, vserver then cifs-server, for the query fields;
            // a null argument is stored as a null value.
            Map<String, String> queryMap = new LinkedHashMap<>();
            queryMap.put(VSERVER, vServer);
            queryMap.put(CIFS_SERVER, cifsServer);

            return queryMap;
        }
    }
}
