/*
 * Holds one shared ApiRefWithDefault reference, built from the Vault interface and the
 * AcquisitionVault class.
 */
package com.seldania.sanscreen.acquisition.util;

import com.soltevo.ci.sharedlibs.runtime.ref.ApiRefWithDefault;
import com.soltevo.oci.common.vault.Vault;
import com.seldania.sanscreen.acquisition.framework.mgmt.security.AcquisitionVault;

/**
 * References.
 */
public class Refs {

    public static final ApiRefWithDefault<Vault> VAULT_REF =
        new ApiRefWithDefault<>(Vault.class, AcquisitionVault.class);

}
