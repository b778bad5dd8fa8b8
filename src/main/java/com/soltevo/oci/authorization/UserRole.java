/*
 * An enum with a single constant, ADMIN.
 */
package com.soltevo.oci.authorization;

/**
 * Roles a user can hold; a health record names the roles that may see it.
 */
public enum UserRole {
    ADMIN
}
