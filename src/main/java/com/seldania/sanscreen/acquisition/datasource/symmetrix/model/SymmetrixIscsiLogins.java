/*
 * Holds a port's iSCSI logins keyed by iSCSI name; add returns true only when put reports no
 * earlier login under that key, otherwise the new login replaces it.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class SymmetrixIscsiLogins extends NodeMap<SymmetrixPort, SymmetrixIscsiLogin.SymmetrixIscsiLoginKey, SymmetrixIscsiLogin> {

    SymmetrixIscsiLogins(SymmetrixPort parent) {
        super(parent);
    }

    @Override
    public boolean add(SymmetrixIscsiLogin symmetrixIscsiLogin) {
        // The login is stored under its own key.
        return put(symmetrixIscsiLogin.getKey(), symmetrixIscsiLogin) == null;
    }
}
