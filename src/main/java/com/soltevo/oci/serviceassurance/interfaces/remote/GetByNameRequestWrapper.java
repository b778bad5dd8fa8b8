/*
 * Packs a policy name and an InputType into one object, sent as the request body of
 * PolicyManagerRemoteEjbHttpClient.getByName.
 */
package com.soltevo.oci.serviceassurance.interfaces.remote;

import com.seldania.sanscreen.types.InputType;

class GetByNameRequestWrapper {

    String name;
    InputType inputType;

    public GetByNameRequestWrapper() {
    }

    GetByNameRequestWrapper(String name, InputType inputType) {
        this.name = name;
        this.inputType = inputType;
    }

}
