/*
 * JSON-mapped trust store entry that keeps only the alias; ignoreUnknown lets Jackson read fuller
 * certificate JSON without failing on the other fields.
 */
package com.soltevo.oci.platform.common.cert;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A certificate in the server's trust store, named by its alias.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CertificateSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private String alias;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
