/*
 * Collects the licenses installed on a cluster, using whichever request matches the cluster's
 * version. The static build is the entry point: it wraps the root's cluster and the client, and
 * the instance build picks one of two nested parsers. Each parser issues one request with a fixed
 * element path. For every matching element it creates a license record on the cluster and adds it
 * uniquely.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiInterimLicense;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiLicenseV2;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

public class LicenseBuilder {

    public static final String LICENSE_V_2_LIST_INFO = "license-v2-list-info";
    private final ZapiCluster cluster;
    private final ZapiClient client;

    /**
     * Entry point that takes the cluster from the root and runs the version-specific parser.
     */
    public static void build(ZapiClusterRoot root, ZapiClient client) throws DataSourceErrorException {
        new LicenseBuilder(root.getCluster(), client).build();
    }

    protected LicenseBuilder(ZapiCluster cluster, ZapiClient client) {
        this.cluster = cluster;
        this.client = client;
    }

    void build() throws DataSourceErrorException {
        // A cluster reporting a version below "8.2", for example 8.1, uses the interim-license
        // request; 8.2 and later use license-v2-list-info.
        if (cluster.lessThan("8.2")) {
            new LicenseInterimBuilder(cluster, client).build();
        } else {
            new LicenseV2Builder(cluster, client).build();
        }
    }

    /**
     * Parses each license-v2-info element into a ZapiLicenseV2 record on the cluster.
     */
    private static class LicenseV2Builder extends ZapiIterBase<ZapiCluster> {

        LicenseV2Builder(ZapiCluster parent, ZapiClient zapiClient) {
            // No iterator record limit is passed here, unlike the get-iter builders; the request
            // is a plain list call whose elements are selected by elementPath.
            super(parent, zapiClient, RequestBuilder.requestBuilder(LICENSE_V_2_LIST_INFO).elementPath("license-v2-info"));
        }

        @Override
        void update() {
            ZapiLicenseV2 licV2 = parent.newLicenseV2();
            licV2.setDescription(getVal("description"));
            // The legacy flag arrives as text and is converted with ParseUtils.parseBoolean.
            licV2.setLegacy(ParseUtils.parseBoolean(getVal("legacy")));
            licV2.setOwner(getVal("owner"));
            licV2.setLicensedPackage(getVal("package"));
            licV2.setSerialNumber(getVal("serial-number"));
            licV2.setType(getVal("type"));
            parent.getLicensesV2().addUnique(licV2);

        }

    }

    /**
     * Parses each interim-license-cluster-info element of interim-license-list-get into a
     * ZapiInterimLicense record.
     */
    private static class LicenseInterimBuilder extends ZapiIterBase<ZapiCluster> {
        LicenseInterimBuilder(ZapiCluster parent, ZapiClient zapiClient) {
            super(parent, zapiClient, RequestBuilder.requestBuilder("interim-license-list-get").elementPath("interim-license-cluster-info"));
        }

        @Override
        void update() {
            ZapiInterimLicense lic = parent.newInterimLicense();
            lic.setCode(getVal("code"));
            lic.setDescription(getVal("description"));
            lic.setSerialNumber(getVal("serial-number"));
            lic.setService(getVal("service"));
            parent.getInterimLicenses().addUnique(lic);
        }
    }
}
