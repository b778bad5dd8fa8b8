/*
 * Carries the alias and raw certificate bytes for a certificate-creation request as one object.
 */
package com.seldania.sanscreen.usermanager.interfaces.remote;

/** Wrapper object for the parameters 
 *  for REST API /usermanager/rest/ejb/LdapSession/createCertificate
 *
 */
public class CreateCertificateRequestWrapper {
	private String alias;
	private byte[] certificateInfo;

	/**
	 * The no-argument constructor leaves both fields null.
	 */
	public CreateCertificateRequestWrapper(){
	}

	CreateCertificateRequestWrapper( String alias,  byte[] certificateInfo ){
		this.alias = alias;
		this.certificateInfo = certificateInfo;
	}

	public String getAlias (){
		return alias;
	}

	public byte[] getCertificateInfo (){
		return certificateInfo;
	}
}
