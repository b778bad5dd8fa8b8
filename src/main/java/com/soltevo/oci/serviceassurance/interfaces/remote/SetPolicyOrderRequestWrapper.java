/*
 * Packs an InputType and an ordered list of policy ids into one object, sent as the request body
 * of PolicyManagerRemoteEjbHttpClient.setPolicyOrder.
 */
package com.soltevo.oci.serviceassurance.interfaces.remote;

import com.seldania.sanscreen.types.InputType;

import java.util.List;

class SetPolicyOrderRequestWrapper {

    InputType inputType;
    List<Long> policyIds;

    public SetPolicyOrderRequestWrapper() {
    }

    SetPolicyOrderRequestWrapper(InputType inputType, List<Long> policyIds) {
        this.inputType = inputType;
        this.policyIds = policyIds;
    }

}
