package com.soltevo.oci.es.admin.data;

/**
 * A copy of the state of the search cluster.
 */
public class ElasticClusterInfo {
}
