/*
 * Lists the two resource kinds, HOST and VM, that form part of the FsHost key.
 */
package com.soltevo.oci.server.hostcollection.dataobject;

public enum ResourceType {HOST, VM;}
