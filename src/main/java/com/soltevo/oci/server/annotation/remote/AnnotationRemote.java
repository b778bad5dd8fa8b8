/*
 * EJB remote view of the annotation service: it adds assignAnnotationTags to the shared
 * AnnotationRemoteCommon contract, and JNDI_NAME gives the java:global name used to look up the
 * bean.
 */
package com.soltevo.oci.server.annotation.remote;

import com.soltevo.oci.platform.common.InternalServerException;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

import javax.ejb.Remote;

@Remote
public interface AnnotationRemote extends AnnotationRemoteCommon {
	
	public static final String JNDI_NAME = "java:global/compose/AnnotationBean!com.soltevo.oci.server.annotation.remote.AnnotationRemote";
	
    void assignAnnotationTags(Long objId, long typeId, Map<ObjectType, Map<Long, Map<Long, String>>> tags) throws InternalServerException;
}
