package com.soltevo.oci.es.admin.data;

/**
 * A copy of the state of one node of the search cluster.
 */
public class ElasticNodeInfo {
}
