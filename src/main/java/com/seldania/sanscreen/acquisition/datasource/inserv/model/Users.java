/*
 * Holds the users of one 3PAR instance in a NodeMap keyed by UserKey.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.NodeMap;

public class Users extends NodeMap<InServ3PARInstance,User.UserKey,User> {
    
    Users(InServ3PARInstance parent) {
        super(parent);
    }
}
