/*
 * Package-private request holder that pairs a map from data source id to a collection of strings
 * with new credential values. Its fields are set directly or by the full constructor, and the
 * no-argument constructor leaves every field null.
 */
package com.seldania.sanscreen.acquisition.sessions;

import java.util.Collection;
import java.util.Map;

class BulkCredentialUpdateRequestWrapper {
    Map<Long, Collection<String>> dsIdAndPackage;
    Boolean isCommunity;
    String newCommunity;
    String newUsername;
    String newPassword;

    public BulkCredentialUpdateRequestWrapper() {
    }

    public BulkCredentialUpdateRequestWrapper(Map<Long, Collection<String>> dsIdAndPackage, Boolean isCommunity,
            String newCommunity, String newUsername, String newPassword) {
        this.dsIdAndPackage = dsIdAndPackage;
        this.isCommunity = isCommunity;
        this.newCommunity = newCommunity;
        this.newUsername = newUsername;
        this.newPassword = newPassword;
    }
}
