package com.seldania.sanscreen.usermanager.interfaces.data;

/**
 * Exception signalling that a user is missing a required license.
 */
public class UserMissingLicenseException extends UserException {
    /**
     * Fixed version; changing it stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 1L;

    public UserMissingLicenseException(String message) {
        super(message);
    }

    public UserMissingLicenseException(String message, Throwable cause) {
        super(message, cause);
    }

}
