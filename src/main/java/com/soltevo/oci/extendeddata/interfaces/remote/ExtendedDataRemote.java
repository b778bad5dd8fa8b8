/*
 * EJB remote interface, found by its JNDI name, for fetching extended data of a metadata object
 * type with an Elasticsearch context, either for given ids or for the data warehouse, and for
 * reloading it.
 */
package com.soltevo.oci.extendeddata.interfaces.remote;

import com.soltevo.oci.core.interfaces.MetaDataObjectType;
import com.soltevo.oci.es.ElasticContext;
import com.soltevo.oci.es.ElasticsearchException;

import java.util.Collection;
import java.util.Map;

import javax.ejb.Remote;

@Remote
public interface ExtendedDataRemote {
    String JNDI_NAME = "java:global/compose/ExtendedDataBean!com.soltevo.oci.extendeddata.interfaces.remote.ExtendedDataRemote";
    Map<String, Map<String, Object>> getExtendedDataDocuments(ElasticContext cxt, MetaDataObjectType ot, Collection<String> ids) throws ElasticsearchException;

    Map<String, Map> getExtendedDataForDWH(MetaDataObjectType ot, ElasticContext cxt) throws ElasticsearchException;
    void reload();
}
