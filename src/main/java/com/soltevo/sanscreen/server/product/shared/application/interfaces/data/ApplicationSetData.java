/*
 * Serializable carrier for a batch of application changes; it has no fields, so only its type is
 * sent.
 */
package com.soltevo.sanscreen.server.product.shared.application.interfaces.data;

import java.io.Serializable;

/**
 * A set of application changes sent in one batch.
 */
public class ApplicationSetData implements Serializable {

    private static final long serialVersionUID = 1L;

    public ApplicationSetData() {
    }
}
